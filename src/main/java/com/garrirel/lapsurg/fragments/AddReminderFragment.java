/*
 * Lets the user pick a date, a time and a message, then saves a reminder and schedules an alarm
 * for it. The date picker calls onDateSet, which rejects past dates, writes the date text and sets
 * the flags. The time picker opens only after a valid date; onTimeSet rejects past times on the
 * current day and writes 12-hour text. Saving checks all fields, parses the two texts into a
 * timestamp, inserts a row through DatabaseHandler and schedules a one-shot broadcast to
 * AlarmReceiver keyed by that row id. Picking a new date clears the time, so the time must be
 * chosen again after it.
 */
package com.garrirel.lapsurg.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.ReminderBean;
import com.garrirel.lapsurg.database.DatabaseHandler;
import com.garrirel.lapsurg.util.AlarmReceiver;
import com.garrirel.lapsurg.util.Common;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddReminderFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    private FragmentActivity context;
    String date; // date
    TextView txtDate,txtTime;
    Button btnSave;
    EditText txtMessage;
    String msg; // message
    /**
     * Taken once when the view is created and used as "now" by onDateSet and onTimeSet; it is
     * never refreshed, so the past checks compare with the moment the screen opened.
     */
    Calendar calendar;
    /**
     * AM/PM suffix last written by onTimeSet; set back to "AM" when a past time is rejected.
     */
    String AMPM = "AM";
    JsonObject jsonObject = new JsonObject();

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_reminder, null);
        initView(view);
        context = getActivity();
        db = new DatabaseHandler(getActivity());
        ((OnFragmentChange) context).setHeaderText("Add Reminder", false);


        calendar = Calendar.getInstance();

        // Both pickers start at the current date and time; they are made once per view, so each
        // tap reopens the same instance.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false, false);
        // The views tagged "kk" and "tt" open the date and time pickers.
        view.findViewWithTag("kk").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stops a picker from being opened twice; once closed, with a date or
                        // without, it opens again. showNow adds it at once, before another tap.
                        if (!datePickerDialog.isAdded()) {
                            // A new date can change whether a time counts as past, because
                            // onTimeSet checks the time only when the date is today, so any
                            // earlier time is cleared.
                            txtTime.setText("");
                            datePickerDialog.setCloseOnSingleTapDay(true);
                            datePickerDialog.showNow(getActivity().getSupportFragmentManager(),
                                    DATEPICKER_TAG);
                        }
                    }
                });

        view.findViewWithTag("tt").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!timePickerDialog.isAdded()) {
                            // dateSelected becomes true only after onDateSet accepts a date, which
                            // also sets the todayDate flag that onTimeSet depends on.
                            if (dateSelected) {
                                timePickerDialog.setVibrate(false);
                                timePickerDialog.setCloseOnSingleTapMinute(false);
                                timePickerDialog.showNow(getActivity()
                                                .getSupportFragmentManager(),
                                        TIMEPICKER_TAG);
                            } else {
                                Common.showAlert("Please select date first.",
                                        context);
                            }
                        }
                    }
                });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setReminder();
            }
        });

        // The fragment manager can restore pickers that were open; finding them by tag and setting
        // this fragment as their listener again lets a pick update this view's fields.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getActivity()
                    .getSupportFragmentManager().findFragmentByTag(
                            DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }

            TimePickerDialog tpd = (TimePickerDialog) getActivity()
                    .getSupportFragmentManager().findFragmentByTag(
                            TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);
    }


    /**
     * Reads and checks the fields, then parses, stores, schedules and closes the screen. A parse
     * failure is only printed: nothing is stored, no alarm is set and the screen stays open.
     */
    private void setReminder() {
        date = txtDate.getText().toString();
        msg = txtMessage.getText().toString();
        if (validData()) {
            Log.d("Insert: ", "Inserting ..");
            //alarm code
            String formattedDate = txtDate.getText().toString();
            String formattedTime = txtTime.getText().toString();

            // This pattern must match the text built in onDateSet and onTimeSet, which has no zero
            // padding, e.g. "5-3-2024 2:7 PM". onTimeSet writes English AM/PM, so it is read
            // the same way whatever the device's locale.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:m aa", Locale.ENGLISH);
            try {
                Date reminderDate = df.parse(formattedDate + " " + formattedTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(reminderDate);

                Log.e("date my gopal",""+reminderDate.toString());
                Log.e("date my milis",""+reminderDate.getTime());
                // Alarm time as milliseconds since the epoch, saved as text in the reminder row.
                String milis = ""+reminderDate.getTime();
                //DB
                Long reminderId = db.addReminder(new ReminderBean(txtDate.getText().toString(), txtTime.getText().toString(),
                        txtMessage.getText().toString(),milis));

                Intent myIntent = new Intent(getActivity(), AlarmReceiver.class);
                myIntent.putExtra("Title", txtMessage.getText().toString());
                // Intents that differ only in extras match each other, so each reminder's alarm
                // has its row id as request code: its own PendingIntent, which
                // SetReminderFragment.deleteReminder cancels.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), reminderId.intValue(), myIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at that wall-clock time even while the device sleeps;
                // FLAG_ONE_SHOT means the PendingIntent can be sent only once.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                // A negative id counts as a failed insert; on success the back stack is popped,
                // returning to the previous screen.
                if (reminderId > -1) {
                    Toast.makeText(context, "Reminder set sucessfully.", Toast.LENGTH_SHORT).show();
                    context.getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(context, "Some error occured. Try again", Toast.LENGTH_SHORT).show();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only spaces are removed before the empty check, so a message of "   " counts as empty; one
     * toast covers any missing field.
     */
    private boolean validData() {
        Boolean isValid = false;
        if ((!date.replaceAll(" ", "").equals(""))
                && (!msg.replaceAll(" ", "").equals(""))
                && (!txtTime.getText().toString().replaceAll(" ", "")
                .equals(""))) {
            isValid = true;
        }
        else {
            Toast.makeText(getActivity(),
                    "Please fill all the fields.", Toast.LENGTH_SHORT)
                    .show();
        }
        return isValid;
    }

    /**
     * month is zero-based like Calendar.MONTH, so the text adds 1; e.g. 5 March 2024 arrives as
     * month 2 and is shown as "5-3-2024".
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        Date dt = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // todayDate tells onTimeSet whether the chosen time must also be checked against now.
        if (calendar.get(Calendar.YEAR) == year
                && calendar.get(Calendar.MONTH) == month
                && calendar.get(Calendar.DAY_OF_MONTH) == day)

        {
            todayDate = true;
        } else {
            todayDate = false;
        }

        // Compares the year, then the month, then the day with the opening date; an earlier date
        // clears the text and keeps the time picker closed, while today itself passes.
        if (calendar.get(Calendar.YEAR) > year
                || (calendar.get(Calendar.YEAR) == year && calendar
                .get(Calendar.MONTH) > month)
                || (calendar.get(Calendar.YEAR) == year
                && calendar.get(Calendar.MONTH) == month && calendar
                .get(Calendar.DAY_OF_MONTH) > day)) {
            todayDate = false;
            txtDate.setText("");
            dateSelected = false;
            Common.showAlert(
                    " Past Date Reminder can't be Set.",
                    context);

        } else {
            txtDate.setText("" + (day) + "-" + (month + 1) + "-" + year);
            dateSelected = true;
        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // hourOfDay runs 0 to 23; hours 13 to 23 lose 12, so 21:30 becomes "9:30 PM", 12 stays as
        // "12 PM" and 0 stays as "0" with AM.
        int hour12 = hourOfDay;
        if (todayDate) {
            // Applies only for today: a time earlier than the hour and minute when the screen
            // opened is rejected, while that same minute is accepted.
            if ((calendar.get(Calendar.HOUR_OF_DAY) > hourOfDay)
                    || (calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && (calendar
                    .get(Calendar.MINUTE) > minute))) {
                AMPM = "AM";
                txtTime.setText("");
                Common.showAlert(
                        " Past Date Reminder can't be Set.",
                        context);
            } else {
                AMPM = hourOfDay >= 12 ? "PM" : "AM";
                if (hourOfDay > 12) {
                    hour12 = hourOfDay - 12;
                }
                txtTime.setText(hour12 + ":" + minute + " " + AMPM);
            }
        } else {
            AMPM = hourOfDay >= 12 ? "PM" : "AM";
            if (hourOfDay > 12) {
                hour12 = hourOfDay - 12;
            }

            txtTime.setText(hour12 + ":" + minute + " " + AMPM);
        }

    }

    /**
     * Both are set by onDateSet; todayDate is read by onTimeSet, and dateSelected decides whether
     * the time picker may open.
     */
    private boolean todayDate = false;
    private boolean dateSelected = false;
}
