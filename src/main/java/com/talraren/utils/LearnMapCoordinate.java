/*
 * Draws the static frame behind the chart: a gray box, percentage labels from 100% down to 0%,
 * four horizontal grid lines and two axis names. plotTop and plotBottom use the same formulas as
 * the chart view, so its grid bands line up with the chart's mapping of scores 1 to 0. The right
 * edge comes from onLayout, so the box width follows the view's position in its parent.
 */
package com.talraren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class LearnMapCoordinate extends View {
    private Paint paint = null;
    private Context context = null;
    private float right;
    private Canvas canvas = null;

    float plotWidth;
    float plotHeight;

    float plotLeft;
    float plotTop;
    float plotRight;
    float plotBottom;

    public LearnMapCoordinate(Context context) {
        super(context);
        this.context = context;
    }

    public LearnMapCoordinate(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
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

        plotWidth = dm.widthPixels * 2 / 3 - 50;// 点画图的宽
        plotHeight = dm.heightPixels - 50;// 点画图的长

        // Differs from the chart view's plotLeft, so the two views' X positions match only as the
        // layout places them.
        plotLeft = plotWidth / 10; // 画布X的起始坐标
        plotTop = plotHeight / 10;
        // right is 0 until onLayout runs, and before that the box's right edge falls left of
        // plotLeft.
        plotRight = right - (plotWidth / 8);
        plotBottom = (plotHeight * 5) / 8;

        canvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, paint);// 画坐标轴
        paint.setStyle(Style.FILL);

        writeY();// 标Y坐标

        drawAxisName();// 画坐标名字
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        this.right = right;
        super.onLayout(changed, left, top, right, bottom);
    }

    private void writeY() {
        paint.setColor(Color.GRAY);
        paint.setTextSize(DensityUtil.px2dip(context, 30));

        // The label span is shortened by the 30 offset, so the six labels step down from plotTop +
        // 30 in five equal gaps. The 0% label lands on plotBottom.
        float strdingchang = (plotBottom - plotTop
                - DensityUtil.px2dip(context, 30)) / 5;
        canvas.drawText("100%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30), paint);
        canvas.drawText("80%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30) + 1 * strdingchang, paint);
        canvas.drawText("60%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30) + 2 * strdingchang, paint);
        canvas.drawText("40%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30) + 3 * strdingchang, paint);
        canvas.drawText("20%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30) + 4 * strdingchang, paint);
        canvas.drawText("0%", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, 30) + 5 * strdingchang, paint);


        // Divides the box into five equal bands. Only i = 1..4 is drawn because the box's own top
        // and bottom edges are the remaining two lines.
        float jianju = (plotBottom - plotTop) / 5;
        for (int i = 1; i < 5; i++) {
            canvas.drawLine(plotLeft, plotTop + i * jianju,
                    plotRight, plotTop + i * jianju, paint);
        }
    }

    /**
     * Puts the X-axis name right of the box, at a height derived from plotHeight. The Y-axis name
     * sits in blue above the percentage labels.
     */
    private void drawAxisName() { // 图名称
        paint.setTextSize(DensityUtil.px2dip(context, 25));
        float jianju_right = DensityUtil.px2dip(context, 30);
        paint.setColor(Color.GRAY);

        float a1 = plotRight + jianju_right;
        float b1 = plotHeight / 3 - DensityUtil.px2dip(context, 40);
        float c1 = a1 + DensityUtil.px2dip(context, 30);


        canvas.drawText("知识点", c1 + DensityUtil.px2dip(context, -20), DensityUtil.px2dip(context, 380) + b1, paint);

        paint.setColor(0xff00b0f0);// 蓝色
        canvas.drawText("正确率", plotLeft - DensityUtil.px2dip(context, 80),
                plotTop + DensityUtil.px2dip(context, -30), paint);
    }


}
