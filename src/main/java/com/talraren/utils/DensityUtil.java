/*
 * Converts between dp and pixels. dip2px applies the display density. px2dip instead divides by an
 * empirical rate picked from the screen-width bracket and the density. textSizeMatch scales a text
 * size down by density and by string length.
 */
package com.talraren.utils;

import android.content.Context;

public class DensityUtil {
	/**
	 * 根据手机 的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
		// 2.0 gives 20.5, which truncates to 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Every branch below assigns a positive rate, so the final division never divides by zero.
		// Widths under 800 fall through to 3.
		float rate = 0f;
		// 按屏幕宽度和密度选取经验缩放比例
		if (screenWidth > 2000) {
			if (scale >= 1.75f) {
				rate = 0.82f;
			} else if (scale >= 1.0f && scale < 1.75f) {
				rate = 0.1f;
			} else {
				rate = 0.5f;
			}
		} else if (screenWidth >= 1800) {
			if (scale >= 1.75f) {
				rate = 1.1f;
			} else if (scale >= 1.0f && scale < 1.75f) {
				rate = 0.75f;
			} else {
				rate = 0.5f;
			}
		} else if (screenWidth >= 1200) {
			if (scale <= 1.5f) {
				rate = 1.6f;
			} else if (scale < 1.9f && scale > 1.5f) {
				rate = 1.4f;
			} else
				rate = 1.75f;
		}else if(screenWidth >= 1000){
			  if(scale <= 1.0f)
				  rate = 2.0f;
			  else if( scale <= 1.5f && scale > 1.0f  )
				  rate = 1.5f;
			  else if(scale <1.9f && scale > 1.5f)
				  rate =2.5f;
			  else
				  rate = 3.7f;
		}
		else if(screenWidth >= 950){  
			if(scale <= 1.0f)
				  rate = 1.0f;
			  else if( scale <= 1.5f && scale > 1.0f  )
				  rate = 1.5f;
			  else if(scale <1.9f && scale > 1.5f)
				  rate =2.5f;
			  else
				  rate = 3.7f;
		} 
		else if(screenWidth >= 850){  
			if(scale <= 1.0f)
				  rate = 2.5f;
			  else if( scale <= 1.5f && scale > 1.0f  )
				  rate = 3.7f;
			  else
				  rate = 4.0f;
		}
		else if(screenWidth >= 800){  
			if(scale <= 1.0f)
				  rate = 2.5f;
			  else if( scale <= 1.5f && scale > 1.0f  )
				  rate = 3.7f;
			  else
				  rate = 4.0f;
		}
		else
			rate = 3f;
		
		// For example, a 1080 px wide screen at density 3.0 lands in the 1000 bracket with rate
		// 3.7. Then 100 px becomes (int)(27.03 + 0.5) = 27.
		return (int) (pxValue / rate + 0.5f);
	}
	/**
	 * 根据手机的分辨率，给输入的textSize智能匹配，且与字符长度成反比
	 * @param DENSITY  
	 */
	public static int textSizeMatch(float DENSITY,float tSize,float length) {
		double constRate = 1.6;//输入参考的经验值
		double evenRate = constRate/length;
		// For example, tSize 20, DENSITY 2 and length 4 give 20 * 0.4 = 8, rounded to 8. A length
		// of 0 makes the double infinite, and the cast then yields Integer.MAX_VALUE.
		return (int)  ( (2*tSize/DENSITY) * evenRate+ 0.5);
	}
}
