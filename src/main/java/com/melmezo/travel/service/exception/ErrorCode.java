/*
 * Integer codes that ServiceException carries for client-side failures such as JSON parsing,
 * network, login and file errors. Parsers also put server-sent ret values into the same code slot.
 */
package com.melmezo.travel.service.exception;

public interface ErrorCode {

	public final static int UNSUPPORT_ENCODING_UI_ERROR = 55;// 不支持的编码格式UI处理时的异常
	public final static int OUTSIDE_UI_ERROR = 56; // UI展示层未知异常

	public final static int JSON_PARSE_ERROR = 57; // json 格式解析错误

	public final static int IO_NET_ERROR = 58; // 网络异常

	public final static int NET_NULL_INPUTSTREAM_ERROR = 59; // 网络异常响应返回

	public final static int LOGIN_FAILED_ERROR = 60; // 登陆失败异常

	public final static int FILE_IO_EXCEPTION = 65; // 文件输入输出流异常

	public final static int VERSION_NOT_FIND = 80;// 版本号没有发现

	public final static int READ_EIF_FAILURE = 95;

}
