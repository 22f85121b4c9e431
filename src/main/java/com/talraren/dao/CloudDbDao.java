/*
 * Wraps the exam server's query actions. Each method puts its parameters into the URL query
 * string, posts it through HttpUtil.postRequest and parses the JSON reply with Gson, using a
 * yyyy-MM-dd HH:mm:ss date format. A request exception is printed and leaves the reply null, which
 * Gson turns into a null result. A JsonSyntaxException is also caught and returns null, so callers
 * must check for null.
 */
package com.talraren.dao;

import android.content.Context;

import com.talraren.domain.AtlasModel;
import com.talraren.domain.CourseSimple;
import com.talraren.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CloudDbDao {
	/**
	 * Keeps no state, and each call makes its own request, so callers create an instance per use,
	 * as the atlas fragment does in its worker thread.
	 */
	public CloudDbDao(Context context) {
	}

	/**
	 * 查询课程考试情况(所有人)
	 * 
	 * @param courseid
	 *            课程id
	 */
	public List<Object[]> queryRightRate(long courseid) {
		// 获取请求路径
		String urlString = "http://exam-server.example:8080/fe/androidExamInfo_getRightRate.action?courseid="
				+ courseid;

		// Stays null if the request throws; Gson.fromJson then returns null instead of failing.
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(urlString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 解析JSON数据
		Type listType = new TypeToken<List<Object[]>>() {
		}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			// Each row comes back as an untyped Object array, so numeric JSON values arrive as
			// Double.
			return gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询课程考试情况(个人)
	 * 
	 * @param courseid
	 *            课程id
	 * @param jobno
	 *            工号
	 */
	public List<Object[]> queryRightRate(long courseid, String jobno) {
		// 获取请求路径
		String urlString = "http://exam-server.example:8080/fe/androidExamInfo_getRightRateByUserId.action?courseid="
				+ courseid + "&userid=" + jobno;

		// Same flow as the course-wide query, with jobno appended as the userid parameter just as
		// it is given.
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(urlString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 解析JSON数据
		Type listType = new TypeToken<List<Object[]>>() {
		}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			return gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询所有课程
	 */
	public List<CourseSimple> findAllCourse() {
		String urlString = "http://exam-server.example:8080/fe/androidExamInfo_courseSimpleList.action";
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(urlString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 解析JSON数据
		Type listType = new TypeToken<List<CourseSimple>>() {
		}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			// Returns the course list, or null on a failed request or malformed JSON.
			return gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询知识图谱
	 */
	public AtlasModel getAtlasModels(long courseid, int pageNum, int pageSize) {
		// 获取请求路径
		String urlString = "http://exam-server.example:8080/fe/androidExamInfo_getKnowLedgeAtlas.action?courseid="
				+ courseid + "&pageNum=" + pageNum
				+ "&pageSize=" + pageSize;

		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(urlString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 解析JSON数据
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			// Parses one page of atlas data; merging successive pages is left to the caller.
			return gson.fromJson(returnBack, AtlasModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
}
