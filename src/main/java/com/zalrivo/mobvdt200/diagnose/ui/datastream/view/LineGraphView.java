package com.zalrivo.mobvdt200.diagnose.ui.datastream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.GraphData;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Line chart of one data-stream item over time (the graph row of the data-stream list).
 * The points come from DataStreamInfo.getGraphData: x is the number of seconds before the
 * reference time (now, or the reviewed frame in review mode), newest first. The newest point is
 * drawn at the right edge; the chart spans the time since the first sample, at most
 * MAX_SPAN_SECONDS. Points closer than the standard distance (dp) to the previous drawn point
 * are skipped.
 */
public class LineGraphView extends GraphView {

    /** Longest time span shown, in seconds. */
    private static final double MAX_SPAN_SECONDS = 60;
    /** Number of time labels along the bottom. */
    private static final int TIME_LABEL_COUNT = 5;

    private final Paint paintLine = new Paint();
    private final Path linePath = new Path();

    /** Time of the first sample (ms); the time labels count seconds from it. */
    private long firstTime;
    /** Reference time in review mode (ms): the update time of the reviewed frame. */
    private long lastTime;
    /** Smallest horizontal distance between two drawn points, in dp. */
    private double standartDis = 2;

    public LineGraphView(Context context) {
        super(context);
        initPaint();
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setStandartDis(double standartDis) {
        this.standartDis = standartDis;
    }

    /** The time the newest point refers to: the reviewed frame in review mode, else now. */
    private long getReferenceTime() {
        return (isReview() && lastTime > 0) ? lastTime : System.currentTimeMillis();
    }

    /** Seconds shown across the plot width. */
    private double getSpanSeconds(List<GraphData> values) {
        double span;
        if (firstTime > 0) {
            span = (getReferenceTime() - firstTime) / 1000.0;
        } else {
            span = 0;
            for (GraphData gd : values) {
                span = Math.max(span, gd.getValueX());
            }
        }
        if (span <= 0) {
            span = 1;
        }
        return Math.min(span, MAX_SPAN_SECONDS);
    }

    private float getStartX() {
        return (float) Math.max(LEFTDIS + 0.0f, LEFTLINEPOS);
    }

    /**
     * Draws the time labels (seconds since the first sample) along the bottom and returns how many
     * points of the first series fall inside the shown span; 0 makes GraphView skip the series.
     */
    @Override
    public double drawHorlabelLine(Canvas canvas, float graphwidth, float height, double minX,
                                   double minY, double diffX, double maxY) {
        if (mGraph.isEmpty()) {
            return 0;
        }
        List<GraphData> values = getGraphValues(0);
        double span = getSpanSeconds(values);
        float startX = getStartX();
        float plotWidth = getSCREENWIDTH() - RIGHTDIS - startX;
        double elapsedAtRight = firstTime > 0 ? (getReferenceTime() - firstTime) / 1000.0 : span;

        paintText.setColor(Color.DKGRAY);
        float textY = height + TOPDIS + BOTTOMDIS - 2;
        for (int i = 0; i < TIME_LABEL_COUNT; i++) {
            double ratio = (double) i / (TIME_LABEL_COUNT - 1);
            float x = startX + (float) (plotWidth * ratio);
            double seconds = elapsedAtRight - span * (1 - ratio);
            if (seconds < 0) {
                continue;
            }
            paintText.setTextAlign(i == 0 ? Align.LEFT : (i == TIME_LABEL_COUNT - 1 ? Align.RIGHT : Align.CENTER));
            canvas.drawText(String.format(Locale.US, "%.1fs", seconds), x, textY, paintText);
        }

        int count = 0;
        for (GraphData gd : values) {
            if (gd.getValueX() >= 0 && gd.getValueX() <= span) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws one series as a polyline, newest point at the right edge, on its own Y range (the
     * first series on the range GraphView passes in).
     */
    @Override
    public void drawSeries(Canvas canvas, int seriesIndex, float graphwidth, float height,
                           double minX, double minY, double diffX, double diffY) {
        if (seriesIndex >= mGraph.size()) {
            return;
        }
        List<GraphData> values = getGraphValues(seriesIndex);
        if (values == null || values.isEmpty()) {
            return;
        }
        double seriesMinY = minY;
        double seriesDiffY = diffY;
        if (seriesIndex != 0) {
            seriesMinY = getMinY(seriesIndex);
            seriesDiffY = getMaxY(seriesIndex) - seriesMinY;
        }
        if (seriesDiffY == 0) {
            return;
        }

        Graph graph = mGraph.get(seriesIndex);
        paintLine.setColor(graph.getColor());
        paintLine.setStrokeWidth(Math.max(1, graph.getWidth()));

        double span = getSpanSeconds(values);
        float startX = getStartX();
        float right = getSCREENWIDTH() - RIGHTDIS;
        float plotWidth = right - startX;
        float minStep = (float) AppUtils.dpToPxDouble(standartDis);
        float top = TOPDIS - TOUPDIS;
        float bottom = height + TOPDIS - TOUPDIS;

        linePath.reset();
        boolean started = false;
        float lastX = 0;
        // values run newest first, so x moves from the right edge to the left
        for (GraphData gd : values) {
            double secondsBefore = gd.getValueX();
            if (secondsBefore < 0) {
                continue;
            }
            if (secondsBefore > span) {
                break;
            }
            float x = right - (float) (plotWidth * secondsBefore / span);
            double yRatio = (gd.getValueY() - seriesMinY) / seriesDiffY;
            float y = (float) (height - yRatio * height + TOPDIS) - TOUPDIS;
            y = Math.max(top, Math.min(bottom, y));
            if (!started) {
                linePath.moveTo(x, y);
                started = true;
                lastX = x;
            } else if (lastX - x >= minStep) {
                linePath.lineTo(x, y);
                lastX = x;
            }
        }
        if (started) {
            canvas.drawPath(linePath, paintLine);
        }
    }

    /**
     * Extra drawing over the chart: the legend, when it is switched on.
     */
    @Override
    public void drawSomething(Canvas canvas, float graphwidth, float height, double minX,
                              double minY, double diffX, double diffY) {
        if (isShowLegend()) {
            drawLegend(canvas, height, graphwidth);
        }
    }
}
