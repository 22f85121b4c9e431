package com.talraren.utils;

import com.google.gson.Gson;

public class GsonTools {
	/**
	 * 获得json内容。 传入任何对象都可以，转换成json
	 * @param values
	 * @return json内容
	 */
	public static String getJsonContent(Object values){
		// A default Gson leaves null fields out of the output.
		Gson gson=new Gson();
		return gson.toJson(values);
	}
}
