/*
 * Shared constants: numeric response codes for data loading, exam upload and refused connections,
 * plus user-facing tip strings and a slide distance.
 */
package com.talraren.utils;

public interface BaseConst {
	// 获取数据的回应
	int LOAD_DATAOK = 273;
	
	//上传考试的回应OK
	int UPLOAD_EXAM_RESULT_OK = 274;
	
	// 连接服务器失败返回码
	int CONN_REFUSED = 275;
	
	// 获取数据失败
	String GET_DATA_FAIL_TIPS = "获取数据失败";
	String LOADING_TIPS = "正在加载数据...";
	String LOADING_MORE="正在加载更多数据...";
	// 在底部滑动的距离
	int SLIDE_DISTANCE = 100;
	
	String FIRST_ALREADY = "已是第一题！";
	String LAST_ALREADY = "已是最后一题";
	
}
