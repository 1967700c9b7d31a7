/*
 * Stores reminders in a local SQLite table through SQLiteOpenHelper, which creates the table on
 * first use and rebuilds it when DATABASE_VERSION changes. addReminder inserts a row,
 * getAllReminders reads every row back sorted by the milis column, and deleteReminder removes a
 * row by id. Each method gets the database from the helper itself, so no call order is needed
 * between them.
 */
package com.garrirel.lapsurg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrirel.lapsurg.bean.ReminderBean;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "reminder";

    private static final String TABLE_REMINDERS = "reminderTable";

    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "rdate";
    private static final String KEY_TIME = "rtime";
    private static final String KEY_MSG = "rmsg";
    private static final String KEY_MILIS = "milis";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override

    public void onCreate(SQLiteDatabase db) {
        String CREATE_REMINDERS_TABLE = "CREATE TABLE " + TABLE_REMINDERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
                + KEY_TIME + " TEXT," + KEY_MSG + " TEXT," + KEY_MILIS + " INTEGER" + ")";

        db.execSQL(CREATE_REMINDERS_TABLE);
    }

    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping the table on any version change discards every stored reminder; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);

        onCreate(db);
    }

    public Long addReminder(ReminderBean reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, reminder.getDate());
        values.put(KEY_TIME, reminder.getTime());
        values.put(KEY_MSG, reminder.getMsg());
        values.put(KEY_MILIS, reminder.getMilis());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, and that value
        // is passed back to the caller.
        Long rowId = db.insert(TABLE_REMINDERS, null, values);
        Log.e("valu kkkk", "" + rowId);
        db.close(); // Closing database connection
        return rowId;
    }

    public ArrayList<ReminderBean> getAllReminders() {
        ArrayList<ReminderBean> reminderList = new ArrayList<ReminderBean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_REMINDERS + " ORDER BY milis";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                ReminderBean reminder = new ReminderBean();
                // Columns are read by position in table order (0 id, 1 rdate, 2 rtime, 3 rmsg);
                // milis at position 4 is used only for sorting and is not copied into the bean.
                reminder.setID(Integer.parseInt(cursor.getString(0)));
                reminder.setDate(cursor.getString(1));
                reminder.setTime(cursor.getString(2));
                reminder.setMsg(cursor.getString(3));
                reminderList.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminderList;
    }

    public void deleteReminder(ReminderBean reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; if no row has that id, nothing is removed and no error is raised.
        db.delete(TABLE_REMINDERS, KEY_ID + " = ?",
                new String[]{String.valueOf(reminder.getId())});
        db.close();
    }

}
