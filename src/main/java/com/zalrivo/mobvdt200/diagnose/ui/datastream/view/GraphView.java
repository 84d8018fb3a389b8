/*
 * An abstract Android layout that plots one or more numeric series on a shared grid, with one
 * vertical axis per series, dashed horizontal grid lines and optional dashed normal-limit lines.
 * Callers register Graph objects, set their Y bounds, colors and widths, and append GraphData
 * points by series index. The nested GraphViewContentView then draws them in onDraw: grid first,
 * then each series' axis and labels, then subclass drawing through drawHorlabelLine and
 * drawSeries, and finally the normal lines. Series 0's Y range sets the vertical scale for the
 * grid and the plotted lines. The paints, horlabelpos and LEFTDIS are shared mutable fields that
 * each drawing helper rewrites as it runs.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.GraphData;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the actual series rendering through the abstract draw methods; this class
 * computes the plot area, scales and axes.
 */
public abstract class GraphView extends LinearLayout {

	// -----------------
	// public Enum
	// -----------------
	public enum LegendAlign {
		/**
		 * drawLegend places TOP at 10 px from the top and MIDDLE centered, and any other value,
		 * BOTTOM included, falls to the default branch 10 px above the bottom.
		 */
		TOP, MIDDLE, BOTTOM
	}

	// ------------------------
	// Interface
	// ------------------------

	public interface ButtonListener {
		public void onZoomScreenClick();
	}

	// ------------------------
	// SCREENWIDTH
	// ------------------------
	public int SCREENWIDTH = 1000;

	// ------------------------
	// showLegend
	// ------------------------
	private boolean showLegend = false;

	// ------------------------
	// legendWidth
	// ------------------------
	private float legendWidth = 120;

	// ------------------------
	// legendAlign
	// ------------------------
	private LegendAlign legendAlign = LegendAlign.MIDDLE;

	// ------------------------
	// Graph layout
	// ------------------------
	protected RelativeLayout graphLayout;

	// ------------------------
	// dsv_drawsomething
	// ------------------------
	protected LinearLayout drawSomethingLayout;

	// -------------------------
	// Zoom Screen Button
	// ------------------------
	public ImageButton btnZoomScreen;

	// -------------------------
	// Color Selector Button
	// ------------------------
	public Button btnColorSelector;

	// -------------------------
	// Line Width Selector Button
	// ------------------------
	public Button btnLineWidthSelector;

	// -------------------------
	// View Frame
	// ------------------------
	private int viewHeight = 200;

	// -------------------------
	// Spacing of the vertical axis lines
	// ------------------------
	protected int LEFTLINEPOS = 65;
	// ------------------------
	// Distance In Left
	// ------------------------
	protected int LEFTDIS = LEFTLINEPOS;
	// ------------------------
	// Distance In bottom
	// ------------------------
	protected int BOTTOMDIS = 15;
	// ------------------------
	// Distance In TOP
	// ------------------------
	protected int TOPDIS = 10;
	// ------------------------
	// Distance In Right
	// ------------------------
	protected int RIGHTDIS = 20;

	// --------------------------
	// Distance to Top of Vertical Line
	// -------------------------
	protected int TOUPDIS = 5;

	/**
	 * Y values where grid lines and axis labels go. generateHorlabels overwrites it on every draw,
	 * so positions passed to setHorizontalLabels last only until the next draw.
	 */
	private double[] horlabelpos;

	/**
	 * Optional label text. When non-null, drawValableStandardLine reads it by grid index in place
	 * of formatted numbers, so it needs at least five entries.
	 */
	private String[] horlabels;

	/**
	 * Default colors for addGraph(int). With three entries, asking for more than three series
	 * throws ArrayIndexOutOfBoundsException on the fourth.
	 */
	private int[] colores = new int[] { Color.BLUE, Color.RED, Color.CYAN };

	/**
	 * Cached right edge of the X range. It stays null until setMaxX or the first getMaxX, and once
	 * set it is only changed by setMaxX, so later points do not widen it.
	 */
	private Double graphMaxX;

	/**
	 * Left edge of the X range; getMinX sets it to 0 when it is null.
	 */
	private Double graphMinX;

	/**
	 * When both viewportStart and viewportSize are zero, getGraphValues returns the whole series
	 * instead of a window.
	 */
	private double viewportStart;

	private double viewportSize;

	/**
	 * Double.MAX_VALUE here means that no upper normal limit is set, and Double.MIN_VALUE on
	 * graphNormalMin means the same for the lower one; getMaxY, getMinY and onDraw test for these
	 * exact values.
	 */
	private Double graphNormalMax;

	private Double graphNormalMin;

	/**
	 * Cached longest series length, filled in on the first getXSize call.
	 */
	private Integer graphXsize;

	/**
	 * Shared by the axis, grid and legend helpers. Each one sets color, alpha and stroke width
	 * before drawing, so no helper can rely on what a previous one left.
	 */
	protected final Paint paint;
	protected final Paint paintText;
	/**
	 * Series list. Every seriesIndex argument indexes it, and entry 0 defines the Y scale.
	 */
	protected final List<Graph> mGraph;
	/**
	 * Dark grey dashed stroke for grid lines: dashes 2 px on and 4 px off, offset by a phase of 1.
	 */
	protected final Paint paintE;
	/**
	 * Red stroke with longer dashes, 10 px on and 5 px off, for the normal-limit lines.
	 */
	protected final Paint paintS;

	private boolean isReview;
	private Context context;

	/**
	 * Builds the view in code. Unlike the attribute constructor it does not call init, so the
	 * margin fields keep their values as raw pixels and paintText keeps the default text size.
	 */
	public GraphView(Context context) {
		super(context);
		// Width is SCREENWIDTH converted to px, and -1 is MATCH_PARENT for the height.
		setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(), -1));

		this.graphNormalMax = Double.MAX_VALUE;
		this.graphNormalMin = Double.MIN_VALUE;

		paint = new Paint();
		paintText = new Paint();
		mGraph = new ArrayList<Graph>();
		paintE = new Paint();// dashed line
		paintE.setColor(Color.DKGRAY);
		paintE.setStyle(Style.STROKE);
		paintE.setStrokeWidth(0);
		paintE.setAlpha(155);
		DashPathEffect effects = new DashPathEffect(new float[] { 2, 4, 2, 4 },
				1);
		paintE.setAntiAlias(true);
		paintE.setPathEffect(effects);

		paintS = new Paint();// Normal line
		paintS.setColor(Color.RED);
		paintS.setStyle(Style.STROKE);
		paintS.setStrokeWidth(0);
		paintS.setAlpha(255);
		DashPathEffect effectsS = new DashPathEffect(
				new float[] { 10, 5, 10, 5 }, 1);
		paintS.setAntiAlias(true);
		paintS.setPathEffect(effectsS);

		// graphLayout takes weight 1 and hosts gvcView. drawSomethingLayout holds dsv, is not
		// added to this view here, and is exposed through getDrawSomethingLayout.
		graphLayout = new RelativeLayout(getContext());
		graphLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));

		drawSomethingLayout = new LinearLayout(getContext());
		drawSomethingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,
				-1));

		dsv = new DrawSomethingView(context);

		drawSomethingLayout.addView(dsv);

		gvcView = new GraphViewContentView(context);

		setOrientation(VERTICAL);

		graphLayout.addView(gvcView);
		addView(graphLayout);
	}

	public boolean isReview() {
		return isReview;
	}

	public void setReview(boolean isReview) {
		this.isReview = isReview;
	}

	/**
	 * Constructor for inflation from XML. init runs before anything else so the margin constants
	 * are already in px when layout and drawing use them.
	 */
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);

		setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(), -1));

		this.graphNormalMax = Double.MAX_VALUE;
		this.graphNormalMin = Double.MIN_VALUE;

		paint = new Paint();
		paintText = new Paint();
		// Axis text at 10 sp, converted to px.
		paintText.setTextSize(AppUtils.spToPx(10));
		mGraph = new ArrayList<Graph>();
		paintE = new Paint();// dashed line
		paintE.setColor(Color.DKGRAY);
		paintE.setStyle(Style.STROKE);
		paintE.setStrokeWidth(0);
		paintE.setAlpha(155);
		DashPathEffect effects = new DashPathEffect(new float[] { 2, 4, 2, 4 },
				1);
		paintE.setAntiAlias(true);
		paintE.setPathEffect(effects);

		paintS = new Paint();// Normal line
		paintS.setColor(Color.RED);
		paintS.setStyle(Style.STROKE);
		paintS.setStrokeWidth(0);
		paintS.setAlpha(255);
		DashPathEffect effectsS = new DashPathEffect(
				new float[] { 10, 5, 10, 5 }, 1);
		paintS.setAntiAlias(true);
		paintS.setPathEffect(effectsS);

		graphLayout = new RelativeLayout(getContext());
		graphLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));

		drawSomethingLayout = new LinearLayout(getContext());
		drawSomethingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,
				-1));

		dsv = new DrawSomethingView(context);

		drawSomethingLayout.addView(dsv, 0);

		gvcView = new GraphViewContentView(context);

		setOrientation(VERTICAL);

		graphLayout.addView(gvcView);
		addView(graphLayout);
	}

	/**
	 * Converts the dp margin defaults to rounded px. For example, LEFTLINEPOS of 65 dp at density
	 * 2 becomes 130 px. A second call would scale the already converted values again.
	 */
	private void init(Context context) {

		LEFTLINEPOS = AppUtils.dpToPxRounded(LEFTLINEPOS);
		// Kept equal to the converted axis spacing until onDraw recomputes it.
		LEFTDIS = LEFTLINEPOS;
		BOTTOMDIS = AppUtils.dpToPxRounded(BOTTOMDIS);
		TOPDIS = AppUtils.dpToPxRounded(TOPDIS);
		RIGHTDIS = AppUtils.dpToPxRounded(RIGHTDIS);

		TOUPDIS = AppUtils.dpToPxRounded(TOUPDIS);
	}

	/**
	 * 
	 * Class for a single graph
	 * 
	 */
	public static class Graph {
		/**
		 * Text shown beside the series swatch in the legend. The single-argument constructor
		 * leaves it null, and the legend then draws no text for that series.
		 */
		final String description;
		/**
		 * The caller's list reference is kept as is, so addGraphData appends into that same list.
		 */
		final List<GraphData> values;
		/**
		 * Stays 0, which is fully transparent in Android, when the single-argument constructor is
		 * used.
		 */
		private int color;
		private int width;
		private int presition;
		/**
		 * Caller-set Y bounds, 0 by default. The getters widen them when they are equal.
		 */
		private double maxValue, minValue;

		public int getPresition() {
			return presition;
		}

		public void setPresition(int presition) {
			this.presition = presition;
		}

		public Graph(final List<GraphData> values) {
			description = null;
			this.values = values;
		}

		public Graph(final List<GraphData> values, final Integer color,
				final String description) {

			this.description = description;
			// A null color falls back to blue.
			this.color = (color == null) ? Color.BLUE : color;

			this.values = values;
		}

		/**
		 * get the data series
		 * 
		 * @return
		 */
		public List<GraphData> getSeriesData() {
			return values;
		}

		/**
		 * get the line color of the graph
		 * 
		 * @return
		 */
		public int getColor() {
			return color;
		}

		/**
		 * set the line color of the graph
		 * 
		 * @param color
		 */
		public void setColor(int color) {
			this.color = color;
		}

		/**
		 * get the stroke width of the graph
		 * 
		 * @return
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * set the stroke width of the graph
		 * 
		 * @param width
		 *            pixel unit
		 */
		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Adds 1 to the upper bound only when max equals min, so the range never has zero height.
		 * For example, min = max = 5 gives a range of 4 to 6 together with getMinValue.
		 */
		public double getMaxValue() {

			double len = maxValue - minValue;
			double offset = 0;
			if (len == 0) {
				offset = 1;
			}
			return maxValue + offset;
		}

		public void setMaxValue(double maxValue) {
			this.maxValue = maxValue;
		}

		/**
		 * The mirror of getMaxValue: it subtracts 1 when both bounds are equal, and otherwise
		 * returns minValue unchanged.
		 */
		public double getMinValue() {

			double len = maxValue - minValue;
			double offset = 0;
			if (len == 0) {
				offset = 1;
			}
			return minValue - offset;
		}

		public void setMinValue(double minValue) {
			this.minValue = minValue;
		}
	}

	public RelativeLayout getGraphLayout() {
		return graphLayout;
	}

	/**
	 * SCREENWIDTH is in dp. For example, 1000 dp on a density-2 display gives 2000 px.
	 * setSCREENWIDTH does not relayout; the new width applies at the next setViewHeight call or
	 * draw.
	 */
	public int getSCREENWIDTH() {
		// The cast truncates any fraction. For example, 333 dp at density 1.5 is 499.5, which
		// gives 499 px.
		Resources r = this.getResources();
		DisplayMetrics d = r.getDisplayMetrics();
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, SCREENWIDTH, d);
	}

	public void setSCREENWIDTH(int SCREENWIDTH) {
		this.SCREENWIDTH = SCREENWIDTH;
	}

	/**
	 * Replaces only the reference. gvcView stays in the old layout, and the new layout is not
	 * added to this view.
	 */
	public void setGraphLayout(RelativeLayout gsvGraph) {
		this.graphLayout = gsvGraph;
	}

	public GraphViewContentView gvcView;

	public GraphViewContentView getGvcView() {
		return gvcView;
	}

	/**
	 * Adds the new view to graphLayout without removing the previous one, so both remain children.
	 */
	public void setGvcView(GraphViewContentView gvcView) {
		this.gvcView = gvcView;
		graphLayout.addView(gvcView);
	}

	protected DrawSomethingView dsv;

	/**
	 * viewheight is in dp. For example, 200 dp at density 2 gives a height of 400 px. The width is
	 * recomputed from SCREENWIDTH at the same time.
	 */
	public void setViewHeight(int viewheight) {

		this.viewHeight = AppUtils.dpToPxRounded(viewheight);// pixel unit
		setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(),
				this.viewHeight));

	}

	/**
	 * Returns Double.MAX_VALUE while no upper normal limit is set.
	 */
	public double getGraphNormalMax() {
		return graphNormalMax;
	}

	public void setGraphNormalMax(double graphNormalMax) {
		this.graphNormalMax = graphNormalMax;
	}

	/**
	 * Returns Double.MIN_VALUE while no lower normal limit is set.
	 */
	public double getGraphNormalMin() {
		return graphNormalMin;
	}

	public void setGraphNormalMin(double graphNormalMin) {
		this.graphNormalMin = graphNormalMin;
	}

	public void setButtonListener(ButtonListener listener) {
	}

	public void setButtonBackground(int resid) {
		btnZoomScreen.setBackgroundResource(resid);
	}

	/**
	 * return GraphData in the view port
	 * 
	 * @return {@link List}<{@link GraphData}>
	 */
	public List<GraphData> getGraphValues(int seriesIndex) {
		// Inside a viewport it returns the last point before viewportStart, every point inside the
		// window, and the first point past the end, so lines reach the window edges. For X = 0, 1,
		// 2, 3, 4 with start 1.5 and size 1, the result is [1, 2, 3]. Points are assumed to be in
		// ascending X order, because the loop stops at the first point past the window.
		final List<GraphData> values = mGraph.get(seriesIndex).getSeriesData();
		if (viewportStart != 0 || viewportSize != 0) {
			final List<GraphData> listData = new ArrayList<GraphData>();
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).getValueX() >= viewportStart) {
					if (values.get(i).getValueX() > (viewportStart + viewportSize)) {
						listData.add(values.get(i));
						break;
					} else {
						listData.add(values.get(i));
					}
				} else if (listData.isEmpty()) {
					// The first point before the window seeds slot 0.
					listData.add(values.get(i));
				} else {
					// Each later point still before the window replaces slot 0, leaving the
					// closest one there.
					listData.set(0, values.get(i));
				}
			}
			return listData;
		}
		// Without a viewport the live series list itself is returned.
		return values;
	}

	/**
	 * onDraw resets LEFTDIS to the series count times LEFTLINEPOS at the start of every draw, so
	 * this value lasts only until the next draw.
	 */
	public void setDistanceOfLeft(int left) {
		LEFTDIS = left;
	}

	public int getGraphSize() {
		return mGraph.size();
	}

	public void addGraph(Graph graph) {
		mGraph.add(graph);
	}

	/**
	 * add empty graphs with the default colors
	 * 
	 * @param graphnum
	 */
	public void addGraph(final int graphnum) {

		// Each new series starts empty with description "", so the legend draws empty text for it.
		for (int z = 0; z < graphnum; z++) {
			ArrayList<GraphData> values = new ArrayList<GraphData>();
			Graph graph0 = new Graph(values, colores[z], "");
			addGraph(graph0);
		}

	}

	/**
	 * 
	 * @param seriesIndex
	 * @param color
	 */
	public void setGraphColor(final int seriesIndex, final int color) {
		// An index outside the list throws IndexOutOfBoundsException from List.get.
		mGraph.get(seriesIndex).setColor(color);
	}

	/**
	 * 
	 * @param seriesIndex
	 * @param maxValue
	 */
	public void setGraphMaxValue(final int seriesIndex, final double maxValue) {
		mGraph.get(seriesIndex).setMaxValue(maxValue);
	}

	/**
	 * 
	 * @param seriesIndex
	 * @param minValue
	 */
	public void setGraphMinValue(final int seriesIndex, final double minValue) {
		mGraph.get(seriesIndex).setMinValue(minValue);
	}

	/**
	 * 
	 * @param seriesIndex
	 * @param width
	 */
	public void setGraphWidth(int seriesIndex, int width) {
		// width is in dp and is stored as rounded px.
		mGraph.get(seriesIndex).setWidth(AppUtils.dpToPxRounded(width));
	}

	/**
	 * set global line color config
	 * 
	 * @param color
	 */
	public void setGraphColor(int color) {
		// Applies only to series 0.
		setGraphColor(0, color);
	}

	/**
	 * set global line stroke width config
	 * 
	 * @param width
	 */
	public void setGraphWidth(int width) {
		// Applies only to series 0.
		setGraphWidth(0, width);
	}

	/**
	 * Removes every series. The cached graphMaxX and graphXsize keep their old values.
	 */
	public void removeGraph() {
		mGraph.clear();
	}

	public void addGraphData(int seriesIndex, GraphData gd) {

		// An index at or beyond the series count is ignored silently, while a negative one reaches
		// get and throws.
		if (mGraph == null || mGraph.size() <= seriesIndex) {
			return;
		} else {
			// Appends to the stored list without requesting a redraw.
			mGraph.get(seriesIndex).getSeriesData().add(gd);
		}
	}

	public void addGraphData(final double x, final double y) {
		addGraphData(0, x, y);
	}

	public void addGraphData(int seriesIndex, final double x, final double y) {

		addGraphData(seriesIndex, new GraphData(x, y));
	}

	public void addGraphData(int seriesIndex, List<GraphData> values) {

		if (mGraph == null || mGraph.size() <= seriesIndex) {
			return;
		} else {
			mGraph.get(seriesIndex).getSeriesData().addAll(values);
		}
	}

	public void addGraphData(List<GraphData> values) {
		addGraphData(0, values);
	}

	// ---------------------------normal Line
	// start-----------------------------

	private String sortStandartText(double data) {
		// Formats an axis label through DiagUtils.getTextFormat with the fixed argument 3.
		return DiagUtils.getTextFormat(3, data);
	}

	/**
	 * Draws the vertical axis for series index at x = (index + 1) * LEFTLINEPOS, with five tick
	 * labels. Tick heights come from series 0's range so all axes line up with the grid, but label
	 * text comes from this series' own range. For example, if series 0 spans 0 to 100 and series 1
	 * spans 0 to 10, the middle tick sits at the height of 50 and series 1 labels it 5.
	 */
	protected void drawValableStandardLine(final Canvas canvas,
			final double height, int index, int color) {

		double minY = getMinY(index);
		double maxY = getMaxY(index);

		double minY1 = getMinY(0);
		double maxY1 = getMaxY(0);

		double rangeY = maxY1 - minY1;

		// With a single series the axis is grey; with several, each axis takes its series color.
		if (mGraph.size() == 1) {
			paint.setColor(0xFF666666);
		} else {
			paint.setColor(color);
		}

		paint.setAlpha(255);
		paint.setStrokeWidth(4);
		// The axis runs from the top of the canvas down to height + TOUPDIS.
		canvas.drawLine((index + 1) * LEFTLINEPOS, 0, (index + 1) * LEFTLINEPOS,
				TOUPDIS + (float) height, paint);// UP line;

		paint.setAlpha(255);
		paint.setStrokeWidth(4);

		// Overwrites the shared positions with series 0's grid, which fixes every label's height.
		horlabelpos = generateHorlabels(minY1, maxY1);
		double[] horlabelpos1 = generateHorlabels(minY, maxY);
		paint.setColor(Color.DKGRAY);
		paint.setAlpha(55);
		paint.setStrokeWidth(1);

		if (horlabelpos != null) {
			for (int j = 0; j < horlabelpos.length; j++) {

				rangeY = maxY1 - minY1;

				if (j == 0) {
					paint.setColor(Color.BLACK);
					paint.setAlpha(255);
					paint.setStrokeWidth(4);
				} else {
					paint.setColor(Color.DKGRAY);
					paint.setAlpha(55);
					paint.setStrokeWidth(1);
				}

				double y = horlabelpos[j] - minY1;
				if (y < 0) {
					new Throwable("horlabels position to be smaller than @minY");
				}

				// Maps a value to pixels as yE = height - ratio * height + TOPDIS. With height
				// 400, TOPDIS 20 and a range of 0 to 100, the label 25 gives 400 - 100 + 20 = 320.
				double yRatio = y / rangeY;
				double yE = height - yRatio * height + TOPDIS;

				// Clamps the label's baseline so the text stays inside the canvas.
				yE = Math.min(yE, height - 1); // at most 1 px above the bottom
				yE = Math.max(yE, 1); // at least 1 px below the top

				paint.setTextAlign(Align.RIGHT);
				paint.setColor(color);
				paint.setTextSize(AppUtils.spToPx(10));
				String yLabel;
				// Uses this series' own label values unless custom text was set.
				if (horlabels == null) {
					yLabel = sortStandartText(horlabelpos1[j]);
				} else {
					yLabel = horlabels[j];
				}

				// Every label except the bottom one gets a short tick left of the axis, from 6 dp
				// to 2 dp inside it.
				if (j != 0) {

					paint.setColor(Color.DKGRAY);
					canvas.drawLine((index + 1) * LEFTLINEPOS
							- AppUtils.dpToPxRounded(6), (float) yE - TOUPDIS,
							(index + 1) * LEFTLINEPOS
									- AppUtils.dpToPxRounded(2),
							(float) yE - TOUPDIS, paint);
					canvas.drawText(yLabel, (index + 1) * LEFTLINEPOS
							- (2 * paint.getTextSize())
							+ AppUtils.dpToPxRounded(10), (float) yE, paint);

				} else {
					paint.setColor(Color.DKGRAY);
					// The bottom label has no tick and is pushed 10 dp lower so it clears the
					// solid baseline.
					canvas.drawText(yLabel, (index + 1) * LEFTLINEPOS
							- (2 * paint.getTextSize())
							+ AppUtils.dpToPxRounded(10), (float) yE
							+ AppUtils.dpToPxRounded(10), paint);
				}
			}
		}

	}

	// draw Legend
	protected void drawLegend(Canvas canvas, float height, float width) {

		paint.setARGB(100, 0, 0, 0);
		// Each series takes a 20 px row plus 5 px of padding, so three series give a 65 px box.
		float legendheight = mGraph.size() * 20 + 5;
		float legendleft = width - legendWidth - 10;// -10: for styling
		// vertical position by alignment
		float legendtop = 10;
		switch (legendAlign) {
		case TOP: {
			legendtop = 10;
			break;
		}
		case MIDDLE: {
			// Centres the box: with height 400 and a 65 px box, the top is 200 - 32.5 = 167.5.
			legendtop = (height / 2) - (legendheight / 2);
			break;
		}
		default: {
			legendtop = height - legendheight - 10;
			break;
		}
		}
		float legendright = legendleft + legendWidth;
		float legendbottom = legendtop + legendheight;

		RectF rectf = new RectF(legendleft, legendtop, legendright,
				legendbottom);
		canvas.drawRoundRect(rectf, 8, 8, paint);

		for (int k = 0; k < mGraph.size(); k++) {
			paint.setColor(mGraph.get(k).color);
			// A 15 px color swatch, inset 5 px, in row k.
			final RectF r = new RectF(legendleft + 5, legendtop + 5 + k * 20,
					legendleft + 5 + 15, legendtop + (k + 1) * 20);
			canvas.drawRect(r, paint);
			if (mGraph.get(k).description != null) {
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Align.LEFT);
				// The text starts 5 px right of the swatch, with its baseline 15 px into the row.
				canvas.drawText(mGraph.get(k).description, legendleft + 5 + 15
						+ 5, legendtop + 15 + k * 20, paint);
			}
		}
	}

	/**
	 * The child view that carries out the whole draw pass, using the enclosing GraphView's series
	 * and paints.
	 */
	public class GraphViewContentView extends View {

		private float graphwidth;

		private Path path = new Path();

		/**
		 * 
		 * @param context
		 */
		public GraphViewContentView(final Context context) {
			super(context);
			setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		}

		@Override
		protected void onDraw(final Canvas canvas) {
			// Leaves room for one axis per series. For example, two series with LEFTLINEPOS at 130
			// px give 260 px, where plotting starts.
			LEFTDIS = mGraph.size() * LEFTLINEPOS;
			paint.setStrokeWidth(0);
			paintText.setStrokeWidth(0);
			paintText.setAlpha(255);
			paintText.setColor(Color.BLACK);

			// Plot height is the view height minus the top and bottom margins.
			final float height = getHeight() - BOTTOMDIS - TOPDIS;
			// Plot width is the screen width in px minus 1 and the left and right margins.
			final float width = getSCREENWIDTH() - 1 - LEFTDIS - RIGHTDIS;

			// Series 0's range scales every series drawn by drawSeries.
			final double maxY1 = getMaxY(0);
			final double minY1 = getMinY(0);
			final double diffY1 = maxY1 - minY1;

			final double maxX = getMaxX();
			final double minX = getMinX();
			final double diffX = maxX - minX;
			graphwidth = width;

			// horizontal labels + lines

			for (int i = 0; i < mGraph.size(); i++) {
				drawHorlabelsStardLine(canvas, i, height);
			}

			// With at least one series LEFTDIS is already at least LEFTLINEPOS. With none, LEFTDIS
			// is 0 and LEFTLINEPOS is used instead.
			final double startX = Math.max(LEFTDIS + 0.0f, LEFTLINEPOS);

			// The getters widen equal bounds, so in practice this is skipped mostly when there are
			// no series, because both getters then return 0.
			if (maxY1 != minY1) {
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(3);
				double lastgdy = 0;
				for (int i = 0; i < mGraph.size(); i++) {
					paint.setColor(mGraph.get(i).color);

					drawValableStandardLine(canvas, height, i,
							mGraph.get(i).color);
					// drawHorlabelLine runs once, for series 0. Its result gates drawSeries for
					// every series in this pass, and a result of 0.0 draws none.
					if (i == 0) {

						lastgdy = drawHorlabelLine(canvas, graphwidth, height,
								minX, minY1, diffX, getMaxY(i));
					}

					if (lastgdy != 0.0) {
						if (mGraph.size() > 0) {

							drawSeries(canvas, i, graphwidth, height, minX,
									minY1, diffX, diffY1);
						}
					}
				}

				// draw Normal
				path.reset();

				if (graphNormalMax != Double.MAX_VALUE) {

					// The normal limit is mapped to pixels with the same formula and series 0
					// range as the grid labels.
					double y = graphNormalMax - minY1;
					double yRatio = y / diffY1;
					double yE = height - yRatio * height + TOPDIS;

					path.moveTo((float) startX, (float) yE - TOUPDIS);
					path.lineTo(getSCREENWIDTH() - RIGHTDIS, (float) yE
							- TOUPDIS);
					canvas.drawPath(path, paintS);

				}

				if (graphNormalMin != Double.MIN_VALUE) {

					double y = graphNormalMin - minY1;
					double yRatio = y / diffY1;
					double yE = height - yRatio * height + TOPDIS;

					path.moveTo((float) startX, (float) yE - TOUPDIS);
					path.lineTo(getSCREENWIDTH() - RIGHTDIS, (float) yE
							- TOUPDIS);
					canvas.drawPath(path, paintS);

				}
			}
		}

	}

	/**
	 * A separate view that redraws only the grid lines. It sits in drawSomethingLayout, which
	 * callers can place.
	 */
	public class DrawSomethingView extends View {

		public DrawSomethingView(final Context context) {
			super(context);
			setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		}

		@Override
		protected void onDraw(final Canvas canvas) {
			Log.d("drawSomethingView", "drawsomething onDraw");

			final float height = getHeight() - BOTTOMDIS - TOPDIS;

			for (int i = 0; i < mGraph.size(); i++) {              // draw the horizontal label lines again
				drawHorlabelsStardLine(canvas, i, height);
			}
		}

	}

	/**
	 * Does work only for index 0, so calling it once per series draws the grid once. Positions
	 * always come from series 0's range and overwrite horlabelpos. Lines run from startX to
	 * SCREENWIDTH - RIGHTDIS, shifted up by TOUPDIS.
	 */
	private void drawHorlabelsStardLine(Canvas canvas, int index, float height) {
		// dotted horizontal label lines, the first one solid
		final double minY = getMinY(0);
		final double maxY = getMaxY(0);
		final double diffY = maxY - minY;

		horlabelpos = generateHorlabels(minY, maxY);
		if (index == 0) {
			if (horlabelpos != null) {
				for (int k = 0; k < horlabelpos.length; k++) {
					if (k == 0) {
						paint.setColor(0xFF666666);
						paint.setAlpha(255);
						paint.setStrokeWidth(4);
					} else {
						paint.setColor(Color.DKGRAY);
						paint.setAlpha(55);
						paint.setStrokeWidth(1);
					}
					double y = horlabelpos[k] - minY;
					if (y < 0) {
						new Throwable(
								"horlabels position to be smaller than @minY");
					}
					double yRatio = y / diffY;
					double yE = height - yRatio * height + TOPDIS;

					double startX = Math.max(LEFTDIS + 0.0f, LEFTLINEPOS);
					if (k != 0) {

						Path dottedPath = new Path();
						dottedPath.moveTo((float) startX, (float) yE - TOUPDIS);
						dottedPath.lineTo(getSCREENWIDTH() - RIGHTDIS,
								(float) yE - TOUPDIS);
						paintE.setColor(Color.DKGRAY);
						canvas.drawPath(dottedPath, paintE);
					} else {
						// The bottom grid line is solid and uses the wider paint stroke.
						canvas.drawLine((float) startX, (float) yE - TOUPDIS,
								getSCREENWIDTH() - RIGHTDIS, (float) yE
										- TOUPDIS, paint);
					}
				}
			}
		}
	}

	// ---------------------------normal Line end------------------------------

	private double[] generateHorlabels(double minY, double maxY) {

		// Returns five evenly spaced values from minY to maxY inclusive. For example, 0 to 100
		// gives 0, 25, 50, 75, 100. It never returns null, so the callers' null checks always
		// pass.
		int numHorLab = 5;
		double[] horlabels = new double[numHorLab];
		final int numLab = horlabels.length;
		final double diff = (maxY - minY) / (numLab - 1);

		for (int i = 0; i < numLab; i++) {
			horlabels[i] = minY + i * diff;
		}
		return horlabels;
	}

	public LinearLayout getDrawSomethingLayout() {
		return drawSomethingLayout;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	/**
	 * 
	 * @param x
	 */
	public void setMaxX(final double x) {
		// Replaces the cached maximum, including one that getMaxX computed earlier.
		graphMaxX = x;
	}

	public void setMaxY(final double y) {
	}

	/**
	 * 
	 * @param x
	 */
	public void setMinX(final double x) {
		graphMinX = x;
	}

	public void setMinY(final double y) {
	}

	/**
	 * 
	 * @param hls
	 * @param hl
	 */
	public void setHorizontalLabels(final double[] hls, final String[] hl) {
		if (hls != null && hl != null && hls.length != hl.length) {
			new Throwable("horizontalLabels array's length not equal ");
		}

		// Both arrays are stored. The positions are replaced on the next draw, while the text
		// array persists and is read by grid index.
		horlabels = hl;
		horlabelpos = hls;
	}

	/**
	 * 
	 * @param legendAlign
	 */
	public void setLegendAlign(final LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
	}

	/**
	 * 
	 * @param legendWidth
	 */
	public void setLegendWidth(final float legendWidth) {
		this.legendWidth = legendWidth;
	}

	/**
	 * 
	 * @param showLegend
	 */
	public void setShowLegend(final boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setVerticalLabels(final double[] vls, final String[] vl) {
		if (vls != null && vl != null && vls.length != vl.length) {
			new Throwable("horizontalLabels array's length not equal ");
		}
	}

	/**
	 * Draws series seriesIndex inside the plot area. minY and diffY are series 0's minimum and
	 * span, so every series shares that scale.
	 */
	abstract public void drawSeries(final Canvas canvas, final int seriesIndex,
			final float graphwidth, final float height, final double minX,
			final double minY, final double diffX, final double diffY);

	/**
	 * Called once per draw pass with series 0's bounds. A non-zero return lets onDraw go on to
	 * drawSeries.
	 */
	abstract public double drawHorlabelLine(final Canvas canvas,
			final float graphwidth, final float height, final double minX,
			final double minY, final double diffX, final double maxY);

	abstract public void drawSomething(final Canvas canvas,
			final float graphwidth, final float height, final double minX,
			final double minY, final double diffX, final double diffY);

	/**
	 * Takes the largest last-point X across all series, so it assumes each series is sorted by X,
	 * and skips empty series. All series empty gives 0. The result is cached.
	 */
	public double getMaxX() {
		if (graphMaxX == null) {
			double maxX = 0;
			for (final Graph graph : mGraph) {
				final List<GraphData> values = graph.values;
				if (values.isEmpty()) {
					continue;
				}
				maxX = (maxX < values.get(values.size() - 1).getValueX()) ? values
						.get(values.size() - 1).getValueX() : maxX;
			}
			graphMaxX = maxX;
		}
		return graphMaxX;
	}

	/**
	 * Takes the series upper bound, raised to the normal maximum when that is set and higher. For
	 * example, a bound of 80 with a normal maximum of 120 gives 120. An index at or beyond the
	 * count gives 0, and a negative index throws inside the try and also gives 0.
	 */
	public double getMaxY(int position) {
		double maxValue;
		try {
			if (mGraph.size() != 0 && position < mGraph.size()) {
				maxValue = mGraph.get(position).getMaxValue();
				try {
					// the normal range maximum widens the axis when set
					if (graphNormalMax != Double.MAX_VALUE
							&& graphNormalMax > maxValue) {
						maxValue = graphNormalMax;
					}
				} catch (Exception e) {
				} catch (Throwable e) {
				}
			} else {
				maxValue = 0;
			}
		} catch (Exception e) {
			maxValue = 0;
		} catch (Throwable e) {
			maxValue = 0;
		}
		return maxValue;
	}

	/**
	 * Defaults to 0 and caches it.
	 */
	public double getMinX() {
		if (graphMinX == null) {
			graphMinX = 0.0;
		}
		return graphMinX;
	}

	/**
	 * Takes the series lower bound, lowered to the normal minimum when that is set and lower.
	 * Out-of-range indexes give 0, as in getMaxY.
	 */
	public double getMinY(int position) {
		double minValue;
		try {
			if (mGraph.size() != 0 && position < mGraph.size()) {
				minValue = mGraph.get(position).getMinValue();
				try {
					// the normal range minimum widens the axis when set
					if (graphNormalMin != Double.MIN_VALUE
							&& graphNormalMin < minValue) {
						minValue = graphNormalMin;
					}
				} catch (Exception e) {
				} catch (Throwable e) {
				}
			} else {
				minValue = 0;
			}
		} catch (Exception e) {
			minValue = 0;
		} catch (Throwable e) {
			minValue = 0;
		}
		return minValue;
	}

	/**
	 * Clears only the normal limits. Series data and the cached X values stay.
	 */
	public void resetData() {
		graphNormalMin = Double.MIN_VALUE;
		graphNormalMax = Double.MAX_VALUE;
	}

	/**
	 * A bad index is printed and otherwise ignored.
	 */
	public void setPresition(int position, int presition) {
		try {
			mGraph.get(position).setPresition(presition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the index is bad.
	 */
	public int getPresition(int position) {
		try {
			return mGraph.get(position).getPresition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public LegendAlign getLegendAlign() {
		return legendAlign;
	}

	public float getLegendWidth() {
		return legendWidth;
	}

	/**
	 * Gives the length of the longest series, cached on the first call, so points added later do
	 * not change it.
	 */
	public int getXSize() {
		if (graphXsize == null) {
			int maxVlen = 0;
			for (final Graph graph : mGraph) {
				final int vlen = graph.values.size();
				maxVlen = (maxVlen < vlen) ? vlen : maxVlen;
			}
			graphXsize = maxVlen;
		}
		return graphXsize;
	}

}
