/*
 * Draws a pie chart with a legend. The constructor stores parallel label, value and color arrays
 * and sizes the pie's bounding square from 60% of the screen. onDraw then draws one sector per
 * value and writes a legend row with the value's count and percentage. Each sector's angle is its
 * share of the summed values times 360. Every coordinate passes through DensityUtil.px2dip before
 * drawing. The three arrays are indexed together, so labels and colors need at least as many
 * entries as values.
 */
package com.talraren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;

public class ChartView extends  View
{
    private long[] values;
    private int[] colors;
    private float START_Y_RATE=0.4f;//起始竖直方向的率，可用与调整饼图显示的位置
    private  String[] labels;
    //单位px
    private  float x,x1;
    private float   y,y1;
    /**
     * The pie and legend are laid out inside 60% of the display's width and height, measured in
     * raw pixels.
     */
    private int screenWidth = (int)(getResources().getDisplayMetrics().widthPixels*0.6); 
    private int screenHeight = (int)(getResources().getDisplayMetrics().heightPixels*0.6); 
    //单位px
    private float diameter=0;
	private float startAngle=0;

    
	public ChartView(Context context) {
		super(context);
	}

	
	public ChartView(Context context, String[] strings, long[] values, int[] colors) {

		super(context);
		
		this.labels = strings;
		this.values = values;
		this.colors = colors;
		
		
		Double widthHeight = (double)screenWidth / (double)screenHeight;
	   // With more than eight labels, the vertical rate becomes the width/height ratio minus 1.2
	   // instead of 0.4.
	   if(this.labels.length>8)
	    this.START_Y_RATE =(float)(widthHeight-1.2);

		// The diameter is 80% of the smaller of half the width and the full height. For example, a
		// 1080x1920 display gives 648x1152, so 324 < 1152 and the diameter is 259.2. Then x = 162
		// - 129.6 = 32.4.
		if(screenWidth / 2 < screenHeight)
			//计算该圆的直径
	    diameter = (screenWidth / 2) * 0.8f;
		else
		diameter = screenHeight * 0.8f;
		//饼图外接矩形的左上角坐标
		 x =  screenWidth/4 - diameter / 2;
		//  y 按照竖直方向的率确定
		 y = screenHeight*this.START_Y_RATE - diameter / 2;
		
		 x1 = x +diameter;
		
		 y1 = y + diameter;
		
		
	}
	    
	//绘图事件onDraw
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		
		//设置矩形弧的大小
		RectF oval2 = new RectF(DensityUtil.px2dip(getContext(),x), DensityUtil.px2dip(getContext(),y), DensityUtil.px2dip(getContext(),x1),DensityUtil.px2dip(getContext(),y1));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		
		//扇形模式
	        
	    for( int i=0; i<values.length;i++ ) {
	    	paint.setColor(colors[i]);
	    	canvas.drawArc( oval2, startAngle, convert(values[i]),true, paint);
	    	
	    	// The running angle makes each sector start where the previous one ended. For values
	    	// {3, 1}, the sectors span 270 and then 90 degrees.
	    	startAngle += convert(values[i]); // 累加角度 
	    	
	    	//画图例，起始Y坐标
	    	float startY=this.screenHeight*this.START_Y_RATE+(i-values.length/2)*70+labels.length*7 ;
			canvas.drawRect(DensityUtil.px2dip(getContext(),x1+40),DensityUtil.px2dip(getContext(), startY),DensityUtil.px2dip(getContext(),x1+80),DensityUtil.px2dip(getContext(), 40f+startY), paint);
     		paint.setTextSize(DensityUtil.px2dip(getContext(), 30f));
            //先判断是否未作答的记录
    		if(labels[i].equals(""))//长度为0，表示未作答
    		{
    			canvas.drawText(labels[i]+"  "+values[i]+"人未作答，比率"+myDecimalFormat(sumAllChoice() == 0 ? 0 : values[i]/sumAllChoice()),DensityUtil.px2dip(getContext(), x1+115f), DensityUtil.px2dip(getContext(), startY+30f), paint);	
    		}else
    		canvas.drawText(labels[i]+"  共"+values[i]+"人选择，比率"+myDecimalFormat(sumAllChoice() == 0 ? 0 : values[i]/sumAllChoice()),DensityUtil.px2dip(getContext(),  x1+120f), DensityUtil.px2dip(getContext(), startY+30f), paint);
	      
	    }	    
			
	}
	/**
	 * 数字格式化
	 */
   public String myDecimalFormat(double v) {   
	   DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
	   // The % suffix multiplies by 100, so 0.75 prints as 75.00%.
	   df.applyPattern("##0.00%");    
	   return df.format(v);    
	}   

	/**计算扇形图每一个数据所占的大小。
	 * @param j
	 * @return
	 */
	private float convert(Long j) {
		if(sumAllChoice() != 0){
		// sumAllChoice returns a float, so this is real division, not long division. An all-zero
		// total yields a zero angle.
		return (j/sumAllChoice()) *360;}
		else
			return 0;

	}
	private float sumAllChoice(){
		int sum=0;
		for(int i=0;i<values.length;i++){
			sum+=values[i];
		}
		return sum;
	}
	

}
