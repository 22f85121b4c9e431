/*
 * Draws a pie chart of how many people picked each of four options, A to D, with a colored legend
 * square and a count-and-percentage line per option, and a title below. Counts are fixed at
 * construction. onDraw turns each count into a sweep angle with convert and lays the wedges end to
 * end from 0 degrees, so each wedge starts where the earlier sweeps end. Angles use the totalCount
 * passed in, while the percentages divide by sumAllChoice.
 */
package com.talraren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;

public class MyView extends View {
	
	/**
	 * With the context-only constructor these all stay 0, so only the background and title are
	 * drawn.
	 */
	private int AchoiceCount=0;
	private int BchoiceCount=0;
	private int CchoiceCount=0;
	private int DChoiceCount=0;
	private int totalCount=0;
	
	private int x = 80;
    private int y = 250;
    private int x1=520;
    private int y1=250;

	public MyView(Context context) {
		super(context);

	}
	
	public MyView(Context context,int AchoiceCount,int BchoiceCount,int CchoiceCount,int DChoiceCount,int totalcount) {
		super(context);
		this.AchoiceCount=AchoiceCount;
		this.BchoiceCount=BchoiceCount;
		this.CchoiceCount=CchoiceCount;
		this.DChoiceCount=DChoiceCount;
		this.totalCount=totalcount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.BLUE );
		// Before conversion the bounds run from 120,100 to 770,750, a 650-unit square, so the
		// wedges form a circle.
		RectF rectF=new RectF(DensityUtil.px2dip(getContext(), x1-400), DensityUtil.px2dip(getContext(), y1-150), DensityUtil.px2dip(getContext(), x1+250), DensityUtil.px2dip(getContext(), y1+500));
       Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(20);
		paint.setColor(0xFF3399FF);
		
		if(AchoiceCount!=0){
			// The sweep starts at 0 degrees, the three o'clock direction, and with useCenter true
			// each arc is a filled wedge back to the center.
			canvas.drawArc(rectF, 0,  convert(AchoiceCount,totalCount), true, paint);
			//小框框
			canvas.drawRect(DensityUtil.px2dip(getContext(), 850),DensityUtil.px2dip(getContext(), 230), DensityUtil.px2dip(getContext(), 920), DensityUtil.px2dip(this.getContext(),300), paint);
			paint.setTextSize(DensityUtil.px2dip(getContext(), 30));
			// Legend rows sit 110 units apart, each a 70-unit square at x 850 to 920 with text
			// from x 924 on the square's bottom edge. The share's divisor is nonzero because this
			// count is.
			canvas.drawText("A  共"+AchoiceCount+"人选择,比率"+myDecimalFormat(AchoiceCount/(double)sumAllChoice()), DensityUtil.px2dip(getContext(), 924), DensityUtil.px2dip(getContext(), 300), paint);
		}

        Paint bpaint=new Paint();
        bpaint.setColor(0xFF00FFFF);
        bpaint.setStrokeWidth(2);
        bpaint.setAntiAlias(true);
        if(BchoiceCount!=0){
            // B starts where A ends; when A is 0, its sweep is 0 and B starts at 0 degrees.
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount), convert(BchoiceCount, totalCount), true, bpaint);
            //小框框
            canvas.drawRect(DensityUtil.px2dip(getContext(), 850),DensityUtil.px2dip(getContext(), 340), DensityUtil.px2dip(getContext(), 920), DensityUtil.px2dip(this.getContext(),410), bpaint);
            bpaint.setTextSize(DensityUtil.px2dip(getContext(), 30));
            canvas.drawText("B  共"+BchoiceCount+"人选择,比率"+myDecimalFormat(BchoiceCount/(double)sumAllChoice()), DensityUtil.px2dip(getContext(), 924), DensityUtil.px2dip(getContext(), 410), bpaint);

        }
        Paint cpaint=new Paint();
        cpaint.setColor(0xFF9933FF);
        cpaint.setAntiAlias(true);
        cpaint.setStrokeWidth(2);
        if(CchoiceCount!=0&&DChoiceCount==0 ){
            // With no D votes, C runs from the end of B to 360, so truncation in convert leaves no
            // gap; counts 1, 1, 1 of 3 give A and B 120 each, and C sweeps the last 120.
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount)+convert(BchoiceCount, totalCount), 360-(convert(AchoiceCount, totalCount)+convert(BchoiceCount, totalCount)), true, cpaint);
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount)+convert(BchoiceCount, totalCount), convert(CchoiceCount, totalCount), true, cpaint);

            //小框框
            canvas.drawRect(DensityUtil.px2dip(getContext(), 850),DensityUtil.px2dip(getContext(), 450), DensityUtil.px2dip(getContext(), 920), DensityUtil.px2dip(this.getContext(),520), cpaint);
            cpaint.setTextSize(DensityUtil.px2dip(getContext(), 30));
            canvas.drawText("C  共"+CchoiceCount+"人选择,比率"+myDecimalFormat(CchoiceCount/(double)sumAllChoice()), DensityUtil.px2dip(getContext(), 924), DensityUtil.px2dip(getContext(), 520), cpaint);

        }
        else if(CchoiceCount!=0&&DChoiceCount!=0){
            // With D present, C gets only its own computed sweep and D closes the circle.
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount)+convert(BchoiceCount, totalCount), convert(CchoiceCount,totalCount), true, cpaint);
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount)+convert(BchoiceCount, totalCount), convert(CchoiceCount, totalCount), true, cpaint);

            //小框框
            canvas.drawRect(DensityUtil.px2dip(getContext(), 850),DensityUtil.px2dip(getContext(), 450), DensityUtil.px2dip(getContext(), 920), DensityUtil.px2dip(this.getContext(),520), cpaint);
            cpaint.setTextSize(DensityUtil.px2dip(getContext(), 30));
            canvas.drawText("C  共"+CchoiceCount+"人选择,比率"+myDecimalFormat(CchoiceCount/(double)sumAllChoice()), DensityUtil.px2dip(getContext(), 924), DensityUtil.px2dip(getContext(), 520), cpaint);

        }

        Paint dpaint = new Paint();
        dpaint.setColor(0xFFFF99CC);
        dpaint.setAntiAlias(true);
        dpaint.setStrokeWidth(2);
        if(DChoiceCount!=0){
            // D sweeps everything left up to 360, absorbing the rounding from A, B and C.
            canvas.drawArc(rectF, convert(AchoiceCount, totalCount) + convert(BchoiceCount, totalCount) + convert(CchoiceCount, totalCount), 360 - (convert(AchoiceCount, totalCount) + convert(BchoiceCount, totalCount) + convert(CchoiceCount, totalCount)), true, dpaint);
            //小框框
            canvas.drawRect(DensityUtil.px2dip(getContext(), 850),DensityUtil.px2dip(getContext(), 560), DensityUtil.px2dip(getContext(), 920), DensityUtil.px2dip(this.getContext(),630), dpaint);
            dpaint.setTextSize(DensityUtil.px2dip(getContext(), 30));
            canvas.drawText("D  共" + DChoiceCount + "人选择,比率" + myDecimalFormat(DChoiceCount / (double) sumAllChoice()), DensityUtil.px2dip(getContext(), 924), DensityUtil.px2dip(getContext(), 630), dpaint);
        }
        // The title reuses A's paint and is drawn whatever the counts.
        paint.setTextSize(DensityUtil.px2dip(getContext(), 60));
        // The title baseline sits at 660,860 before conversion, below the pie's bottom edge at
        // 750.
        canvas.drawText("各选项比例图", DensityUtil.px2dip(getContext(), x+580), DensityUtil.px2dip(getContext(), y+610), paint);
	}
	
	//保留两位小数
	public String myDecimalFormat(double d) {

		// 返回给定语言环境的默认数字格式
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();

		// 模式按非本地化的写法解析，输出仍用默认语言环境的格式符号
		df.applyPattern("##0.00%");

		// The pattern scales by 100 and keeps two decimals, so 0.25 gives 25.00%.
		return df.format(d);
	}

    /**
     * Truncates to whole degrees: 1 of 3 gives 120, and 1 of 7 gives 51 rather than 51.43. A
     * totalCount of 0 yields 0.
     */
    private int convert(int choiceCount,int totalCount){
        int result=0;
        if (totalCount!=0){
            result=(int)(choiceCount/(double)totalCount*360);
        }
        return result;
    }
    /**
     * The wedges and the legend text agree only when totalCount equals this sum.
     */
    private int sumAllChoice(){
        return this.AchoiceCount+this.BchoiceCount+this.CchoiceCount+this.DChoiceCount;
    }

}
