/*
 * Text field that paints ruled lines behind its text, drawing enough lines to fill the screen
 * height or to cover the text's line count, whichever is larger.
 */
package com.garrirel.lapsurg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {

    private Rect mRect;
    private Paint mPaint;
    private int mHeight;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRect = new Rect();
        mPaint = new Paint();

        mPaint.setColor(Color.parseColor("#77c1b2"));
        mPaint.setStyle(Paint.Style.STROKE);
        // The display height in pixels, read once at construction.
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Rect r = mRect;
        Paint p = mPaint;
        int lineHeight = getLineHeight();
        int noOfLines = mHeight / lineHeight;
        // For example, a height of 1920 and a line height of 48 give 40 lines, and text of 55
        // lines raises that to 55.
        noOfLines = getLineCount() > noOfLines ? getLineCount() : noOfLines;
        int baseLine = getLineBounds(0, r);
        baseLine = baseLine + 10;

        for (int i = 0; i < noOfLines; i++) {
            canvas.drawLine(r.left, baseLine + 1, r.right, baseLine + 1, p);
            baseLine += (getLineHeight());
        }
        // Called after the lines are drawn so the text is painted on top of them.
        super.onDraw(canvas);
    }
}
