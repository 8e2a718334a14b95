/*
 * Draws a temperature-against-time line chart of one Needle's readings, with five labels on each
 * axis and dashed lines for the target range. setTargetTemp sets the range and start time, and
 * initData derives the y labels from the target maximum, the x time labels from startTime and
 * timeStep, and endTime, the right edge of the window. updateTemp stores the latest Needle and,
 * once the elapsed time fills the window, moves timeStep up one size and rebuilds the labels.
 * onDraw lays out the axes, ticks, labels, target lines and reading path from these fields, then
 * posts a redraw a second later, so the chart keeps repainting while it is drawn until destroyView
 * removes the pending posts.
 */
package com.velvemex.grilltempsense.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChartView extends View {
    private static final String TAG = "ChartView";
    private Paint xyPaint, labelPaint, targetTempPaint, tempPaint;
    private float lineWidth;
    /**
     * Both counts are divisors in initData and onDraw (minus one or minus two), so they must stay
     * above 2; with 5, the target maximum lines up with y label index 3.
     */
    private int yLabelCount = 5, xLabelCount = 5;
    /**
     * Times are whole epoch seconds; startTime 0 means unset and initData replaces it with the
     * current time, and endTime is only ever derived in initData.
     */
    private int targetMinTemp, targetMaxTemp, startTime, endTime;
    private ArrayList<String> yLabels = new ArrayList<>();
    private ArrayList<String> xLabels = new ArrayList<>();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private int timeStep = 3;//X轴时间步进，单位分钟
    private Needle needle;
    /**
     * Bound to the looper of the thread that constructs the view, which is where updateTempTask
     * runs.
     */
    private Handler handler = new Handler();
    private Path path = new Path();

    public ChartView(Context context) {
        super(context);
        initPaint();
        initData();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initData();
    }

    private void initPaint() {
        lineWidth = dp2px(2);

        xyPaint = new Paint();
        xyPaint.setStyle(Paint.Style.STROKE);
        xyPaint.setAntiAlias(true);
        xyPaint.setColor(Color.BLACK);
        xyPaint.setStrokeWidth(lineWidth);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(sp2px(8));

        targetTempPaint = new Paint();
        targetTempPaint.setStyle(Paint.Style.STROKE);
        targetTempPaint.setAntiAlias(true);
        targetTempPaint.setColor(Color.BLACK);
        targetTempPaint.setStrokeWidth(lineWidth / 2f);
        targetTempPaint.setPathEffect(new DashPathEffect(new float[]{4, 6}, 0));

        tempPaint = new Paint();
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(Color.RED);
        tempPaint.setStrokeWidth(lineWidth / 2f);
    }

    public void setTargetTemp(String name, int targetMinTemp, int targetMaxTemp, int startTime) {
        this.targetMinTemp = targetMinTemp;
        this.targetMaxTemp = targetMaxTemp;
        this.startTime = startTime;
        LogUtil.log(TAG + " setTargetTemp startTime:" + startTime + ",date:" + StringUtil.DATE_FORMAT.format(new Date((long) startTime * 1000)));
        initData();
    }

    /**
     * Keeps the Needle for onDraw to plot and, only when it has readings, checks the window; it
     * never invalidates itself, since the one-second loop redraws.
     */
    public void updateTemp(Needle needle) {
        this.needle = needle;
        if (needle.getTemps().size() > 0) {
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            // The window is (xLabelCount - 1) * timeStep minutes: at the starting step of 3 that
            // is 720 s, so 12 minutes after startTime the step becomes 5 and the window 20
            // minutes.
            if (currentTime - startTime >= (xLabelCount - 1) * (timeStep * 60)) {
                // Moves up one size per call along 3, 5, 10, 30, 60; at 60 no branch matches, so
                // the step stays 60 and the labels are just rebuilt.
                if (timeStep == 3) {
                    timeStep = 5;
                } else if (timeStep == 5) {
                    timeStep = 10;
                } else if (timeStep == 10) {
                    timeStep = 30;
                } else if (timeStep == 30) {
                    timeStep = 60;
                }
                LogUtil.log(TAG + " updateTemp new timestep:" + timeStep);
                initData();
            }
        }
    }

    /**
     * onDraw reads the label lists and endTime built here, so a change to startTime, timeStep or
     * targetMaxTemp needs a call here before the next draw.
     */
    private void initData() {
        // With 5 labels the step is a third of the maximum, so a maximum of 60 gives labels 0, 20,
        // 40, 60, 80, with the target at index 3 and one step above it.
        float tempStep = targetMaxTemp / (yLabelCount - 2f);

        yLabels.clear();
        for (int i = 0; i < yLabelCount; i++) {
            // Index 0 always yields 0 and so an empty label; a targetMaxTemp of 0 or below leaves
            // every label empty.
            int temp = (int) Math.ceil(tempStep * i);
            if (temp > 0) {
                yLabels.add(temp + "°");
            } else {
                yLabels.add("");
            }
        }

        if (startTime == 0) {
            startTime = (int) (System.currentTimeMillis() / 1000);
        }

        xLabels.clear();
        for (int i = 0; i < xLabelCount; i++) {
            // Labels are timeStep minutes apart: a start of 12:00 with a step of 3 gives 12:00,
            // 12:03, 12:06, 12:09, 12:12.
            int thisTime = startTime + timeStep * i * 60;
            xLabels.add(timeFormat.format(new Date((long) thisTime * 1000)));
        }

        // Matches the time of the last label; onDraw scales reading times against endTime -
        // startTime.
        endTime = startTime + (xLabelCount - 1) * (timeStep * 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();

        float yLabelsWidth = labelPaint.measureText("100°");
        float xLabelsWidth = labelPaint.measureText("00:00");
        // The bottom strip of one text size holds the time labels, drawn with their baseline on
        // the view's bottom edge.
        float yAxisHeight = height - labelPaint.getTextSize();
        float xAxisWidth = width - yLabelsWidth;

        float yLabelSpan = yAxisHeight / (yLabelCount - 1);
        float xLabelSpan = xAxisWidth / (xLabelCount - 1);

        //y轴
        canvas.drawLine(yLabelsWidth, yAxisHeight, yLabelsWidth, 0, xyPaint);
        //y轴刻度标签
        for (int i = 0; i < yLabelCount; i++) {
            // Index 0 lies on the x axis and each later index one span higher, so with 5 labels
            // index 4 reaches y 0.
            float labelY = yAxisHeight - i * yLabelSpan;
            if (i > 0) {
                if (i == yLabelCount - 1) {
                    // Moved down by half a stroke so the top tick is not half cut off at the
                    // view's top edge.
                    labelY = labelY + lineWidth / 2f;
                    canvas.drawLine(yLabelsWidth, labelY, yLabelsWidth + dp2px(5), labelY, xyPaint);
                } else {
                    canvas.drawLine(yLabelsWidth, labelY, yLabelsWidth + dp2px(5), labelY, xyPaint);
                }
            }
            if (i == 0) {
                canvas.drawText(yLabels.get(i), yLabelsWidth / 3, labelY, labelPaint);
            } else if (i == yLabelCount - 1) {
                canvas.drawText(yLabels.get(i), 0, labelY + labelPaint.getTextSize() / 1.4f, labelPaint);
            } else {
                canvas.drawText(yLabels.get(i), 0, labelY + labelPaint.getTextSize() / 2f, labelPaint);
            }
        }

        // Unrounded value of the top label: a target maximum of 60 gives 80, so one degree is
        // yAxisHeight / 80 pixels.
        float maxTemp = targetMaxTemp / (yLabelCount - 2f) * (yLabelCount - 1);
        //目标温度线
        if (targetMinTemp > 0) {
            // Target lines appear only when targetMinTemp is above 0; the maximum sits at index 3
            // of 5, one span below the top, so its y is yLabelSpan.
            canvas.drawLine(yLabelsWidth, yLabelSpan, yLabelsWidth + width, yLabelSpan, targetTempPaint);
            if (targetMinTemp != targetMaxTemp) {
                // The minimum lies (max - min) degrees lower: with yAxisHeight 400, maxTemp 80 and
                // a range from 50 to 60, y is 100 + 5 * 10 = 150.
                float tempHeight = yLabelSpan + (yAxisHeight / maxTemp) * (targetMaxTemp - targetMinTemp);
                canvas.drawLine(yLabelsWidth, tempHeight, yLabelsWidth + width, tempHeight, targetTempPaint);
            }
        }

        //x轴
        canvas.drawLine(yLabelsWidth, yAxisHeight - lineWidth / 2f, yLabelsWidth + width, yAxisHeight - lineWidth / 2f, xyPaint);
        //x轴刻度标签
        for (int i = 0; i < xLabelCount; i++) {
            float labelX = yLabelsWidth + i * xLabelSpan;
            if (i > 0) {
                if (i == xLabelCount - 1) {
                    // Moved left by half a stroke so the last tick, at the view's right edge,
                    // stays inside it.
                    labelX = labelX - lineWidth / 2f;
                    canvas.drawLine(labelX, yAxisHeight - lineWidth / 2f, labelX, yAxisHeight - dp2px(5), xyPaint);
                } else {
                    canvas.drawLine(labelX, yAxisHeight - lineWidth / 2f, labelX, yAxisHeight - dp2px(5), xyPaint);
                }
            }
            // The first time label starts at the y axis, the last is pulled left by most of its
            // width to end near the right edge, and the rest are centred on their ticks.
            if (i == 0) {
                canvas.drawText(xLabels.get(i), labelX, height, labelPaint);
            } else if (i == yLabelCount - 1) {
                canvas.drawText(xLabels.get(i), labelX - xLabelsWidth / 1.1f, height, labelPaint);
            } else {
                canvas.drawText(xLabels.get(i), labelX - xLabelsWidth / 2f, height, labelPaint);
            }
        }

        // No path until updateTemp has supplied a Needle that has readings.
        int targetTempSize = needle == null ? 0 : needle.getTemps().size();
        //温度
        if (targetTempSize > 0) {
            path.reset();
            ArrayList<Integer[]> temps = needle.getTemps();
            for (int i = 0; i < targetTempSize; i++) {
                Integer[] thisTemp = temps.get(i);
                // Each reading is a pair of epoch seconds and temperature, in that order.
                int time = thisTemp[0];
                int temp = thisTemp[1];
                // Readings before startTime are skipped, so the path begins at the first reading
                // at or after it.
                if (time - startTime >= 0) {
                    // Maps the seconds from startTime to endTime across the x axis.
                    float x = yLabelsWidth + (xAxisWidth / (endTime - startTime) * (time - startTime));
                    // With a 720 s window and xAxisWidth 600, a reading 360 s in lands at
                    // yLabelsWidth + 300; with yAxisHeight 400 and maxTemp 80, 40 degrees lands at
                    // y 200.
                    float y = yAxisHeight - (yAxisHeight / maxTemp) * temp;
                    if (path.isEmpty()) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
            }
            canvas.drawPath(path, tempPaint);
        }

        // Every frame posts one more redraw a second later; frames started by other invalidates
        // add posts of their own.
        handler.postDelayed(updateTempTask, 1000);
    }

    private Runnable updateTempTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Removes every pending post, which stops the loop until something draws the view again.
     */
    public void destroyView() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the current display metrics, so sizes follow screen density; sp2px also follows the
     * user's font scale.
     */
    private float dp2px(int dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private float sp2px(int spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }
}
