/*
 * Draws a line chart of user scores and average scores, each a fraction from 0 to 1, and lets a
 * horizontal drag pan it and two legend boxes toggle each curve. Each onDraw rebuilds the layout
 * from the display metrics, the drag offset temp_x and the right edge saved in onLayout, then maps
 * every score to a screen Y. It draws in a fixed order: slanted titles, user curve, average curve,
 * dashed drop lines, then the legend on top. The helpers draw through the shared paint and canvas
 * fields that onDraw sets, so they work only during a draw pass. The legend also rebuilds the
 * touch areas that ACTION_DOWN tests.
 */
package com.talraren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class LearnMapChart extends View {
	private Paint paint = null;
	private Context context = null;
	private float right;
	/**
	 * Horizontal gap between neighbouring points; point i sits at plotLeft + xdingchang * i.
	 * onDraw overwrites this start value.
	 */
	private float xdingchang = 50;

	private Canvas canvas = null;

	/**
	 * Each value is a fraction: 1 maps to plotTop and 0 to plotBottom.
	 */
	private float scoreArr[] = new float[] { 1f, 0.9f, 0.8f, 0.8f, 0.6f, 0.6f,
			0.8f };// 分数数组

	private float scoreAvgArr[] = { 0.3f, 0.4f, 0.2f, 0.2f, 0.4f, 0.6f, 0.8f };// 平均分数数组
	private int[] mediaId = null;

	float plotWidth;
	float plotHeight;

	float plotLeft;
	float plotTop;
	float plotRight;
	float plotBottom;

	float tickStepX;
	float tickStepY;

	private float[] pointYs;
	private float[] avgPointYs;

	private float pointRadius;
	/**
	 * drawCircleByPositon marks only the average point whose index equals this. The start value
	 * 1000 is far above any index of the seven-entry default arrays.
	 */
	private int clickItem = 1000;

	float rightEdgeX;
	float bottomEdgeY;

	private boolean showYou = true; // 是否显示用户曲线
	private boolean showAvg = true; // 是否显示平均分数曲线

	private float xDown;
	private float xMove;
	private float yDown;
	private boolean isChecked = false;
	private int offset = 10;

	/**
	 * Built by drawTuBiao on every draw and tested on touch down to toggle showYou and showAvg.
	 */
	private RectF listenLeftRect;
	private RectF listenRightRect;
	private int promptFrameW = 120;
	private int promptFrameH = 80;
	private int promptFrameR = 10;
	private int promptFrameP = 8;
	private int promptFrameTS = 20;
	private int cId;

	private String[] titleArr = new String[0];

	public LearnMapChart(Context context) {
		super(context);
		disableHardwareAccelerated();
		this.context = context;
	}

	public LearnMapChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableHardwareAccelerated();
		this.context = context;
	}

	/**
	 * The number of titles sets how many labels writeX draws, apart from the number of scores.
	 */
	public LearnMapChart(Context context, String[] mTitle, float[] mScoreArr) {
		this(context);
		this.scoreArr = mScoreArr;
		this.titleArr = mTitle;
	}

	public void setScoreAvgArr(float[] scoreAvgArr) {
		this.scoreAvgArr = scoreAvgArr;
	}

	public void setMediaId(int[] mediaId) {
		this.mediaId = mediaId;
	}

	public void setScoreArr(float[] scoreArr) {
		this.scoreArr = scoreArr;
	}

	public void setTitleArr(String[] titleArr) {
		this.titleArr = titleArr;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text.
	 */
	public void setcId(String cId) {
		this.cId = Integer.parseInt(cId);
	}

	/**
	 * Switches to a software layer only when the view is not already hardware accelerated.
	 */
	@SuppressLint("NewApi")
	private void disableHardwareAccelerated() {
		// setLayerType and isHardwareAccelerated need API 11, hence the guard.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (!isHardwareAccelerated()) {
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;

		canvas.drawColor(Color.TRANSPARENT);// 背景

		paint = new Paint();
		paint.setAntiAlias(true);// 去除锯齿
		paint.setColor(Color.GRAY); // 设置颜色
		paint.setStyle(Style.STROKE);// 设置空心
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Step between points is recomputed on every draw, so changes made elsewhere do not last.
		xdingchang = DensityUtil.px2dip(context, 150);

		// Integer division runs before the subtraction. For example, a width of 1080 gives 1080 *
		// 2 / 3 = 720, then 720 - 50 = 670.
		plotWidth = dm.widthPixels * 2 / 3 - 50;// 点画图的宽
		plotHeight = dm.heightPixels - 50;// 点画图的长

		pointRadius = DensityUtil.px2dip(context, 12);

		// 图的坐标（距离画布边缘的）
		offset = DensityUtil.px2dip(context, 20);
		// temp_x is the drag offset, so every X derived from plotLeft moves with the finger.
		plotLeft = offset + temp_x; // 画布X的起始坐标
		plotTop = plotHeight / 10;
		plotRight = offset + (plotWidth * 7) / 8 + temp_x;
		plotBottom = (plotHeight * 5) / 8;
		tickStepX = plotWidth / 10;
		tickStepY = plotHeight / 10;

		// right comes from onLayout. Before the first layout it is 0, which puts the legend off to
		// the left.
		rightEdgeX = right - (plotWidth / 8);
		bottomEdgeY = (plotHeight * 5) / 8;

		pointYs = new float[scoreArr.length];// 根据分数画出Y轴上的点的集合

		for (int i = 0; i < scoreArr.length; i++) {
			// The higher the score, the smaller the Y. Example: plotHeight 1000 gives plotTop 100
			// and plotBottom 625, so a score of 0.8 maps to 625 - 525 * 0.8 = 205.
			pointYs[i] = plotBottom - (plotBottom - plotTop) * scoreArr[i];// 画所有的点Y

		}

		avgPointYs = new float[scoreAvgArr.length];
		for (int i = 0; i < scoreAvgArr.length; i++) {
			avgPointYs[i] = plotBottom - (plotBottom - plotTop)
					* scoreAvgArr[i];
		}

		paint.setStyle(Style.FILL);
		writeX();
		if (showYou) {
			drawquxian();
		}
		if (showAvg) {
			drawAvgquxian();
		}
		if ((showYou && showAvg)) {
			// Screen Y grows downward, so the smaller Y is the higher of the two points and the
			// dashed line starts there. Only the points that both curves have get a line.
			float[] minYArr = new float[Math.min(scoreArr.length, scoreAvgArr.length)];
			for (int i = 0; i < minYArr.length; i++) {
				minYArr[i] = Math.min(pointYs[i], avgPointYs[i]);
			}
			drawXuXianTu(minYArr);
		} else if (showYou && (!showAvg)) {
			drawXuXianTu(pointYs);
		} else if ((!showYou) && showAvg) {
			drawXuXianTu(avgPointYs);
		}
		// Drawn last so the legend sits above the curves and its hit areas match what is on
		// screen.
		drawTuBiao();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Stored in the parent's coordinates and later used as the chart's right edge.
		this.right = right;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 画曲线，并在点上标分数
	 */
	private void drawquxian() {
		paint.setColor(0xff00b0f0);// 蓝色
		paint.setStrokeWidth(DensityUtil.px2dip(getContext(), 4));
		// Point i joins point i+1, so n scores give n-1 segments. Each point is drawn as a blue
		// circle, then a smaller yellow circle, then a percentage label.
		for (int i = 0; i < scoreArr.length; i++) {
			if (i < (scoreArr.length - 1)) {
				canvas.drawLine(plotLeft + (xdingchang * i), pointYs[i],// 分数连线
						plotLeft + (xdingchang * (i + 1)), pointYs[i + 1],
						paint);
			}
			canvas.drawCircle(plotLeft + (xdingchang * i), pointYs[i],// 蓝色圆点
					pointRadius, paint);
			paint.setColor(Color.YELLOW);// 黄色实心小圆
			canvas.drawCircle(plotLeft + (xdingchang * i), pointYs[i],
					pointRadius - DensityUtil.px2dip(context, 3), paint);
			paint.setColor(Color.BLUE);
			// The percentage is cut toward zero by the int cast, not rounded. The label sits below
			// the point and to its left.
			drawWenZhi(plotLeft + (xdingchang * i) - DensityUtil.px2dip(context, 60),
					pointYs[i] + pointRadius + DensityUtil.px2dip(context, 13),
					(int) (scoreArr[i] * 100) + "%");
			// Restores blue because the label switched the colour, and the next segment needs
			// blue.
			paint.setColor(0xff00b0f0);// 蓝色
		}
	}

	// 画方块点（平均分数点）
	private void drawRectByPositon(float x, float y, float sizeOld, int i) {
		paint.setColor(0xffff00ff);// 紫色
		paint.setStyle(Style.FILL);
		int size = DensityUtil.px2dip(context, sizeOld);
		RectF jiaoChaDian = new RectF(x - size, y - size, x + size, y + size);

		canvas.drawRect(jiaoChaDian, paint);
		paint.setColor(0xff993366);// 深紫色 曲线颜色
		paint.setStrokeWidth(DensityUtil.px2dip(getContext(), 4));
		paint.setTextSize(DensityUtil.px2dip(context, 25));
		drawWenZhi(x + size + DensityUtil.px2dip(context, 5), y + size
		                - DensityUtil.px2dip(context, 15),
		        (int) (scoreAvgArr[i] * 100) + "%");
	}

	private int px2dip(float sizeOld) {
		return DensityUtil.px2dip(context, sizeOld);
	}

	// 效果点
	private void drawCircleByPositon(float x, float y, float sizeOld, int i) {
		if (clickItem == i) {
			paint.setColor(Color.RED);
			paint.setStyle(Style.STROKE);
			int size = DensityUtil.px2dip(context, sizeOld);
			canvas.drawCircle(x, y, size, paint);
			drawThePrompt(x, y, i);// 画提示框
		}
	}

	// 填充提示框
	private void drawThePrompt(float x, float y, int i) {
		paint.setColor(Color.YELLOW);// 黄颜色画笔
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStyle(Style.FILL);
		RectF promptRect = null;
		if (scoreArr[i] < 0.8) {
			// promptFrameW / 2 and promptFrameH / 2 are integer divisions (60 and 40) and are
			// taken before scaling.
			promptRect = new RectF(x - px2dip(promptFrameW / 2), y
					- px2dip(promptFrameH / 2) - px2dip(100), x
					+ px2dip(promptFrameW / 2), y + px2dip(promptFrameH / 2)
					- px2dip(100));
		} else {
			promptRect = new RectF(x - px2dip(promptFrameW / 2), y
					- px2dip(promptFrameH / 2) + px2dip(100), x
					+ px2dip(promptFrameW / 2), y + px2dip(promptFrameH / 2)
					+ px2dip(100));
		}
		canvas.drawRoundRect(promptRect, px2dip(promptFrameR), px2dip(promptFrameR),
				paint);

		// The fill is drawn first and a 1-unit black outline over it, so the border stays visible.
		paint.setStrokeWidth(px2dip(1));
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(promptRect, px2dip(promptFrameR), px2dip(promptFrameR),
				paint);
		paint.setColor(Color.RED);// 红颜色画笔
		paint.setStyle(Style.FILL);
		paint.setTextSize(DensityUtil.px2dip(getContext(), promptFrameTS));
		isChecked = true;
	}

	// 画平均分数曲线 （紫色）
	private void drawAvgquxian() {
		paint.setColor(0xff993366); // 深紫色
		for (int i = 0; i < scoreAvgArr.length; i++) {
			if (i < (scoreAvgArr.length - 1)) {
				paint.setStrokeWidth(DensityUtil.px2dip(getContext(), 4));
				canvas.drawLine((plotLeft + xdingchang * i), avgPointYs[i],
						plotLeft + (xdingchang * (i + 1)), avgPointYs[i + 1],
						paint);
			}
			drawRectByPositon(plotLeft + (xdingchang * i), avgPointYs[i], 10, i);
			drawCircleByPositon(plotLeft + (xdingchang * i), avgPointYs[i], 40,
					i);
			// Restores the curve colour, because the square and its label changed it.
			paint.setColor(0xff993366);
		}
	}

	private void drawWenZhi(float xc, float yc, String str) {
		canvas.drawText(str, xc, yc, paint);
	}

	/**
	 * Each title is drawn along its own straight path. The path starts 30 left of its point column
	 * and below plotBottom, and drops half as far as it runs. The text slants down at about 26.6
	 * degrees (atan 0.5).
	 */
	private void writeX() {
		float pianyi_y = DensityUtil.px2dip(context, 30);
		float changdu = DensityUtil.px2dip(context, 270);
		float start_x =plotLeft- DensityUtil.px2dip(context, 30);

		paint.setTextSize(DensityUtil.px2dip(context, 25));
		paint.setColor(Color.GRAY);

		for (int i = 0; i < titleArr.length; i++) {
			Path path = new Path();
			path.moveTo(start_x + (xdingchang * i), plotBottom + pianyi_y);
			path.lineTo(start_x + changdu + (xdingchang * i), plotBottom
					+ pianyi_y + (changdu * 2 / 4));

			canvas.drawTextOnPath(titleArr[i], path, 0, 0, paint);
		}

	}

	// 从各点向X轴画虚线
	private void drawXuXianTu(float[] lineTopYs) {
		paint.setColor(0xff4db36b);// 绿色

		Path p = new Path();

		p.addRect(DensityUtil.px2dip(context, 6), DensityUtil.px2dip(context, 3), 0, 0, Direction.CCW);
		PathEffect effects = new PathDashPathEffect(p, DensityUtil.px2dip(
				context, 16), DensityUtil.px2dip(context, 2), PathDashPathEffect.Style.ROTATE);
		paint.setPathEffect(effects);
		// Each line runs from the given top Y down to plotBottom at point i's X, so the array
		// length sets the number of lines.
		for (int i = 0; i < lineTopYs.length; i++) {
			Path path = new Path();
			path.moveTo(plotLeft + (xdingchang * i), lineTopYs[i]);
			path.lineTo(plotLeft + (xdingchang * i), plotBottom);

			canvas.drawPath(path, paint);
		}
		paint.setPathEffect(null);
	}

	/**
	 * Current horizontal pan. slip_xl holds the pan committed at the end of the last drag.
	 */
	private float temp_x;

	private float slip_xl = 0;

	private float slip_yl = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				xMove = event.getX();
				// Offset = committed pan + current drag distance. Example: committed 40, down at
				// 300, move at 250 gives 40 + 250 - 300 = -10.
				temp_x = slip_xl + xMove - xDown;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				float xUp = event.getX();
				float yUp = event.getY();
				// Commits the finished drag so the next gesture continues from here.
				slip_xl = slip_xl + xUp - xDown;
				slip_yl = slip_yl + yUp - yDown;

				for (int i = 0; i < avgPointYs.length; i++) {
					float marginLeftLeft = plotLeft + (xdingchang * i)
							- DensityUtil.px2dip(context, 40);
					float marginTopTop = avgPointYs[i]
							- DensityUtil.px2dip(context, 40);
					float marginRightLeft = plotLeft + (xdingchang * i)
							+ DensityUtil.px2dip(context, 40);
					float marginBottomTop = avgPointYs[i]
							+ DensityUtil.px2dip(context, 40);
					if (xUp > marginLeftLeft && xUp < marginRightLeft
							&& yUp > marginTopTop && yUp < marginBottomTop
							&& mediaId != null && mediaId.length != 0 && showAvg) {
					}
				}
				invalidate();

				break;
			// Records where the gesture starts for the drag maths and toggles a curve if a legend
			// box was hit.
			case MotionEvent.ACTION_DOWN:
				xDown = event.getX();
				yDown = event.getY();

				isShowYouAndAvg(xDown, yDown);

				break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/**
	 * The two hit areas touch at x = right + 150. RectF.contains includes the left edge and
	 * excludes the right edge, so a touch exactly there toggles only the average curve.
	 */
	private void isShowYouAndAvg(float x, float y) {// 判定是否隐藏曲线
		if (listenLeftRect.contains(x, y)) {
			if (showYou) {
				showYou = false;
			} else {
				showYou = true;
			}
		}
		if (listenRightRect.contains(x, y)) {
			if (showAvg) {
				showAvg = false;
			} else {
				showAvg = true;
			}
		}
		invalidate();
	}

	/**
	 * Places the legend 350 left of rightEdgeX, with its bottom 50 above tickStepY. A hidden
	 * curve's square and text turn gray.
	 */
	private void drawTuBiao() { // 画图标，点击图标隐藏曲线
		float sizeTubiao = DensityUtil.px2dip(context, 25);
		String youScore = "用户正确率";
		String avgScore = "平均正确率";
		paint.setStyle(Style.FILL);
		paint.setTextSize(DensityUtil.px2dip(context, 25));
		if (showYou) {
			paint.setColor(0x99ffff00);// 半透明黄色
		} else {
			paint.setColor(Color.GRAY);
		}
		// This local right shadows the field set in onLayout.
		float left = rightEdgeX - DensityUtil.px2dip(context, 350);
		float top = tickStepY - DensityUtil.px2dip(context, 50) - sizeTubiao;
		float right = left + sizeTubiao;
		float bottom = tickStepY - DensityUtil.px2dip(context, 50);

		RectF youRect = new RectF(left, top, right, bottom);
		canvas.drawRect(youRect, paint);
		if (showYou) {
			paint.setColor(0xff00b0f0);// 蓝色
		} else {
			paint.setColor(Color.GRAY);
		}
		canvas.drawText(youScore,
				right + DensityUtil.px2dip(context, 10), bottom
						- DensityUtil.px2dip(context, 5), paint);

		if (showAvg) {
			paint.setColor(0xffff00ff);// 紫色
		} else {
			paint.setColor(Color.GRAY);
		}
		RectF avgRect = new RectF(right + DensityUtil.px2dip(context, 150),
				top, right + DensityUtil.px2dip(context, 150) + sizeTubiao,
				bottom);
		canvas.drawRect(avgRect, paint);

		if (showAvg) {
			paint.setColor(0xff993366);// 深紫色
		} else {
			paint.setColor(Color.GRAY);
		}
		canvas.drawText(avgScore,
				right + DensityUtil.px2dip(context, 160) + sizeTubiao, bottom
						- DensityUtil.px2dip(context, 5), paint);

		// Each hit area covers its square and the text after it, and reaches 10 raw pixels above
		// and below.
		listenLeftRect = new RectF(left, top - 10, right
				+ DensityUtil.px2dip(context, 150), bottom + 10);
		listenRightRect = new RectF(right + DensityUtil.px2dip(context, 150),
				top - 10, right + DensityUtil.px2dip(context, 300) + sizeTubiao,
				bottom + 10);
	}
}
