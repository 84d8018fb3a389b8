/*
 * Draws a line chart with a numbered y scale, one labelled column per entry of dBalanceX, a red
 * horizontal line at balance, the current series in blue and earlier series in gray. Callers set
 * the scale through setyHigh, setyLower and setYCount, then set the labels and series. onDraw
 * first runs drawFrame, which sizes the grid and rebuilds xPoint, and then doDraw plots each
 * series against those x positions. Values map linearly, so yHigh falls on the top grid line and
 * yLower on the bottom axis. The list setters and each drawing step take the same ReentrantLock,
 * so a list is never replaced while a draw step is reading it.
 */
package com.zalrivo.mobvdt200.diagnose.ui.powerbalance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceActivity;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PowerBalanceView1 extends View {

    private Paint paintLineGray, paintLineRed, xpaintLineBlack, linkPaintBlue
            , textPaint, textPaintYY, textPaintx, yPaintBlue, yPaintLineGray;

    /**
     * Guards replacement of dBalanceX, currentData and oldData against the draw steps in onDraw
     * that read them. The float scale setters do not take it.
     */
    private Lock mlock = new ReentrantLock();
    /**
     * A value of 1 makes onDraw draw only currentData. Any other value also draws the stored
     * history in gray and redraws the balance line on top.
     */
    private int isFirst = 0;
    private float yLower = 0, balance = 0, yHigh = 0;
    public ArrayList<String> dBalanceX = new ArrayList<>();
    /**
     * X pixel positions for the data points, cleared and refilled by every drawFrame. A series is
     * drawn only when this list holds at least as many entries as the series has values.
     */
    public ArrayList<Float> xPoint = new ArrayList<>();
    private int yLineCount = 0;
    private double balanceNewBanlance;

    private ArrayList<Double> currentData = new ArrayList<>();
    private LinkedList<ArrayList<Double>> oldData = new LinkedList<>();

    /**
     * Margins in pixels. The left margin holds the y labels, and top is also the gap above the
     * grid and a factor in the label offsets.
     */
    private float left = AppUtils.dpToPxRounded(45);
    private float right = AppUtils.dpToPxRounded(8);
    private float top = AppUtils.dpToPxRounded(15);
    /**
     * Span covered by the y labels above yLower. If it is still 0 when the view is first drawn,
     * calculateLeft replaces it with the width minus the left margin.
     */
    private float yMaxValue = 0;
    private float xInterval;
    private float yInterval;

    private int textInterval = 13;
    private int xLineSize = 10;

    DecimalFormat df = new DecimalFormat("#0.00");

    public PowerBalanceView1(Context context) {
        super(context);
        init(context);
    }

    public PowerBalanceView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerBalanceView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void lock() {
        mlock.lock();
    }

    private void unlock() {
        mlock.unlock();
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getyHigh() {
        return yHigh;
    }

    public void setyHigh(float yHigh) {
        this.yHigh = yHigh;
    }

    public ArrayList<String> getdBalanceX() {
        return dBalanceX;
    }

    public void setdBalanceX(ArrayList<String> dBalanceX) {
        lock();
        this.dBalanceX = dBalanceX;
        unlock();
    }

    public int getIsFirst() {
        return isFirst;
    }

    public float getyLower() {
        return yLower;
    }

    public void setyLower(float yLower) {
        this.yLower = yLower;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Smooths both ends before storing the list. Each end value becomes the mean of itself and its
     * neighbour, so [2, 4, 6, 8] becomes [3, 4, 6, 7]. The caller's list is changed in place and
     * kept, not copied. Null input or fewer than two values leave currentData as it was.
     */
    public void setDate(ArrayList<Double> data) {
        lock();
        if (data != null && data.size() >= 2) {
            double firstMean = (data.get(0) + data.get(1)) / 2;
            double lastMean = (data.get(data.size() - 1) + data.get(data.size() - 2)) / 2;
            data.set(0, firstMean);
            data.set(data.size() - 1, lastMean);
            currentData = data;
        }
        unlock();
    }

    public LinkedList<ArrayList<Double>> getOldData() {
        return oldData;
    }

    public void setOldData(LinkedList<ArrayList<Double>> oldData) {
        lock();
        this.oldData = oldData;
        unlock();
    }

    /**
     * max sets the label span (yMaxValue) and count sets the number of grid steps. count must be
     * nonzero, because it divides the height in calculateLeft.
     */
    public void setYCount(float max, int count) {

        this.yMaxValue = max;
        yLineCount = count;
    }

    private void init(Context context) {
        yPaintLineGray = new Paint();
        yPaintLineGray.setAntiAlias(true);
        yPaintLineGray.setColor(Color.rgb(102, 102, 102));
        yPaintLineGray.setFlags(Paint.ANTI_ALIAS_FLAG);
        yPaintLineGray.setFakeBoldText(true);
        yPaintLineGray.setStrokeWidth(0.5f);

        // 灰色画笔
        paintLineGray = new Paint();
        paintLineGray.setAntiAlias(true);
        paintLineGray.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLineGray.setColor(Color.rgb(153, 153, 153));
        paintLineGray.setFakeBoldText(true);
        paintLineGray.setStrokeWidth(1);
        // 红色画笔
        paintLineRed = new Paint();
        paintLineRed.setAntiAlias(true);
        paintLineRed.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLineRed.setColor(Color.RED);
        paintLineRed.setFakeBoldText(true);
        paintLineRed.setStrokeWidth(2);
        // 画x轴笔
        xpaintLineBlack = new Paint();
        xpaintLineBlack.setAntiAlias(true);
        xpaintLineBlack.setFlags(Paint.ANTI_ALIAS_FLAG);
        xpaintLineBlack.setColor(Color.rgb(38, 102, 102));
        xpaintLineBlack.setFakeBoldText(true);
        xpaintLineBlack.setStrokeWidth(5);
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(102, 102, 102));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(AppUtils.getDimensionPx(R.dimen.diag_common_item_text_size));
        // y轴文字
        textPaintYY = new Paint();
        textPaintYY.setColor(Color.rgb(38, 117, 217));
        textPaintYY.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaintYY.setFakeBoldText(true);
        textPaintYY.setStyle(Paint.Style.FILL);
        textPaintYY.setTextSize(AppUtils.spToPx(11.0f));

        // 刻度线
        textPaintx = new Paint();
        textPaintx.setColor(Color.BLACK);
        textPaintx.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaintx.setFakeBoldText(true);
        textPaintx.setStyle(Paint.Style.FILL);
        textPaintx.setTextSize(AppUtils.getDimensionPx(R.dimen.diag_common_item_text_size));
        // 连线
        linkPaintBlue = new Paint();
        linkPaintBlue.setColor(Color.rgb(38, 117, 217));
        linkPaintBlue.setFlags(Paint.ANTI_ALIAS_FLAG);
        linkPaintBlue.setFakeBoldText(true);
        linkPaintBlue.setTextSize(AppUtils.getDimensionPx(R.dimen.diag_common_item_text_size));
        linkPaintBlue.setStrokeWidth(3);

        yPaintBlue = new Paint();
        yPaintBlue.setColor(Color.rgb(38, 117, 217));
        yPaintBlue.setFlags(Paint.ANTI_ALIAS_FLAG);
        yPaintBlue.setFakeBoldText(true);
        yPaintBlue.setTextSize(AppUtils.getDimensionPx(R.dimen.diag_common_item_text_size));
        yPaintBlue.setStrokeWidth(5);

    }

    /**
     * yInterval is recomputed on every frame, but xInterval is set only while it is 0. After the
     * first frame, later changes to the width or to the number of labels keep the old column
     * width.
     */
    private void calculateLeft() {
        if (yMaxValue == 0) {
            yMaxValue = getWidth() - left;
        }

        yInterval = (getHeight() - top * 3) / yLineCount;
        if (xInterval == 0) {
            xInterval = (getWidth() - left - right) / (dBalanceX.size());
        }

    }

    /**
     * Joins consecutive values with straight segments. Mode 1 draws in blue and any other mode in
     * gray. Value v maps to y = top + yLineCount*yInterval*(yHigh - v)/(yHigh - yLower). With top
     * 15, yInterval 20, yLineCount 5, yHigh 100 and yLower 0, v = 40 gives 15 + 100*60/100 = 75.
     */
    private void doDraw(Canvas canvas, ArrayList<Double> data, int mode) {
        // Skips the series when the frame has not yet produced enough x positions. For example,
        // before any labels are set, xPoint stays empty.
        if (xPoint.isEmpty() || xPoint.size() < data.size()) {
            return;
        }
        for (int j = 0; j < data.size() - 1; j++) {
            float dataYPostion1 = (float) (top + yLineCount * yInterval
                    * (yHigh - data.get(j)) / (yHigh - yLower));
            float dataXPostion1 = xPoint.get(j);
            if (mode == 1) {
                float dataYPostion2 = (float) (top + yInterval * yLineCount
                        * (yHigh - data.get(j + 1))/ (yHigh - yLower));
                canvas.drawLine(dataXPostion1, dataYPostion1,
                        xPoint.get(j + 1), dataYPostion2,
                        linkPaintBlue);
            } else {
                float dataYPostion2 = (float) (top + yInterval * yLineCount
                        * (yHigh - data.get(j + 1))/ (yHigh - yLower));
                canvas.drawLine(dataXPostion1,
                        dataYPostion1, xPoint.get(j + 1), dataYPostion2,
                        paintLineGray);
            }
        }
    }

    /**
     * Uses the same value-to-y mapping as doDraw, so the red line lines up with the plotted
     * series. The short extra segment extends it left into the tick area.
     */
    private void drawBalanceLine(Canvas canvas) {
        float dataYPostion = top + yInterval * yLineCount * (yHigh - balance)/ (yHigh - yLower);
        canvas.drawLine(left, dataYPostion, left + xInterval * (dBalanceX.size() ), dataYPostion, paintLineRed);
        canvas.drawLine(left, dataYPostion, left - xLineSize, dataYPostion, textPaintx);

        textPaintYY.setTextAlign(Paint.Align.RIGHT);

        balanceNewBanlance = balance;


    }

    /**
     * Must run before doDraw, because it sets yInterval and xInterval and refills xPoint.
     */
    private void drawFrame(Canvas canvas) {
        calculateLeft();
        drawBalanceLine(canvas);
        // Draws yLineCount + 1 rows of ticks and labels from the top down. Only the last row is
        // the full-width bottom axis, labelled yLower.
        for (int i = 0; i <= yLineCount; i++) {
            if (i == yLineCount) {
                float lineY = top + yInterval * i;
                canvas.drawLine(left, lineY, left + xInterval
                        * (dBalanceX.size()), lineY, xpaintLineBlack);
                textPaintYY.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(df.format(yLower), left - textInterval, lineY
                        + top / (dBalanceX.size() + 1) + 4, textPaintYY);

                canvas.drawLine(left, lineY, left - xLineSize, lineY, textPaintx);


            } else {
                float lineY = top + yInterval * i;
                canvas.drawLine(left, lineY, left - xLineSize, lineY, textPaintx);
                textPaintYY.setTextAlign(Paint.Align.RIGHT);
                // Row i is labelled yLower + yMaxValue/yLineCount*(yLineCount - i). With yLower
                // 10, yMaxValue 50 and yLineCount 5, row 2 reads 40.00 and row 0 reads 60.00.
                canvas.drawText(
                        df.format((float) (yLower + yMaxValue / yLineCount* (yLineCount - i))), left - textInterval, lineY
                                + top / (dBalanceX.size() + 1) + 4, textPaintYY);

            }
        }


        xPoint.clear();
        // Runs size + 2 times. It produces the left edge, one point per column centre and the
        // right edge. With left 45, xInterval 100 and three labels, xPoint is 45, 95, 195, 295,
        // 345. A series therefore needs size + 2 values to span the full width.
        for (int i = 0; i < dBalanceX.size() + 1+1; i++) {
            // With no labels, the method returns here and leaves xPoint empty, so doDraw later
            // draws nothing.
            if (dBalanceX.isEmpty()) {
                return;
            }

            // The first pass draws the blue y axis at the left margin and records that x position
            // as the first point.
            if (i == 0) {// 第一列线

                float lineX = left + xInterval * i;
                canvas.drawLine(lineX, top, lineX, getHeight() - top * 2, yPaintBlue);
                textPaint.setTextAlign(Paint.Align.CENTER);
                xPoint.add(lineX);
                if (i != 0) {
                     canvas.drawText(dBalanceX.get(i - 1), (lineX- (xInterval / 2)), getHeight() - top / 3 *2  - 3, textPaint);
                }
            } else if (i == dBalanceX.size()+1) {//最后一列线
                float lineX = left + xInterval * i;
                xPoint.add(lineX - xInterval);
                if (i != dBalanceX.size()+1) {
                    canvas.drawLine(lineX, top, lineX, getHeight() - top * 2, yPaintLineGray);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(dBalanceX.get(i - 1), (lineX - (xInterval / 2)), getHeight() - top / 3 *2 - 3, textPaint);
                }
            }else//中间列线
                {
                float lineX = left + xInterval * i;
                xPoint.add(lineX - xInterval / 2);
                    if (i != dBalanceX.size()+1) {
                    canvas.drawLine(lineX, top, lineX, getHeight() - top * 2, yPaintLineGray);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(dBalanceX.get(i - 1), (lineX - (xInterval / 2)), getHeight() - top / 3 *2 - 3, textPaint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While this static flag is set, the view draws nothing at all.
        if (PowerBalanceActivity.s_bReturn) {
            return;
        }

        lock();
        drawFrame(canvas);
        unlock();

        if (isFirst == 1) {
            lock();
            doDraw(canvas, currentData, 1);
            unlock();
        } else {
            // Both branches draw the newest min(count, POWER_LINE_MAX_COUNT) history entries,
            // oldest first. With a maximum of 5 and 8 entries, indices 3 to 7 are drawn.
            int count = oldData.size();
            if (count < PowerBalanceActivity.POWER_LINE_MAX_COUNT) {
                for (int i = 0; i < count; i++) {
                    lock();
                    // count was read before the loop, and the lock is released between entries.
                    // oldData may therefore have been replaced with a shorter list, and this check
                    // avoids reading past its end.
                    if (i < oldData.size()) {
                        doDraw(canvas, oldData.get(i), 2);
                    }
                    unlock();
                }
            } else {
                for (int i = (count - PowerBalanceActivity.POWER_LINE_MAX_COUNT); i < count; i++) {
                    lock();
                    if (i < oldData.size()) {
                        doDraw(canvas, oldData.get(i), 2);
                    }
                    unlock();
                }
            }
            lock();
            doDraw(canvas, currentData, 1);
            unlock();
            // Drawing the balance line after the series keeps the red line on top of them.
            lock();
            drawBalanceLine(canvas);
            unlock();
        }

    }

}
