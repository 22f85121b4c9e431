/*
 * Static string-formatting helpers: sorting a string's characters, seconds as hh:mm:ss, fractions
 * as percentages, and dates in a year-month-day pattern.
 */
package com.talraren.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {
	
	/**
	 * 将字符串内容进行排序
	 * 超过1个字符才需要进行排序
	 * @param str
	 * @return
	 */
	public static String stringSort(String str) {
		
		String result = str;
		// Sorting compares char values, so "CAB" becomes "ABC".
		if (result.length() > 1) {
			char[] chars = result.toCharArray();
			Arrays.sort(chars);
			result = String.valueOf(chars);
		}
		return result;
	}
	
	/**时间格式化
	 * @param times
	 * @return   00:00:00
	 */
	public static String timeFormat(long times){
		//对时间格式化
		DecimalFormat df1 = (DecimalFormat) DecimalFormat.getInstance();
		df1.applyLocalizedPattern("##");
		long hour = times/3600;
		long minute = (times-hour*3600)/60;
		long second =times-hour*3600-minute*60;
		String hours = df1.format(hour);
		String minutes = df1.format(minute);
		String seconds = df1.format(second);
		
		// Each part under 10 gets a leading zero. For example, 3725 seconds splits into 1, 2 and 5
		// and prints as 01:02:05. Hours of 100 or more print in full.
		if(hour <10){
			hours ="0"+hours;
		}
		if(minute <10){
			minutes ="0"+minutes;
		}
		if(second <10){
			seconds ="0"+seconds;
		}
		
		return hours+":"+minutes+":"+seconds;
	}

	/**数字格式化
	 * @param v
	 * @return
	 */
	public static String myDecimalFormat(double v) {   
		   DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		   // 0.5 formats as 50.00%.
		   df.applyPattern("##0.00%");    
		   return df.format(v);    
		}   
	
	public static String dateFormatString(Date date){
		// 把日期格式化为  年月日 时分秒
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		return formatter.format(date);
	}
}
