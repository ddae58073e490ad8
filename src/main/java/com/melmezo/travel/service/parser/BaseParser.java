/*
 * Common base for the list-returning parsers. Subclasses read a response stream into entities and
 * share the success code, the default error message and the encoding name declared here.
 */
package com.melmezo.travel.service.parser;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.exception.ServiceException;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class BaseParser {

	protected final String ENCODE = "UTF-8";// 编码格式
	protected final int ERROR_CODE_SUCCESS = 1;// 返回状态为成功
	protected final int ERROR_CODE_FAILURE = 2;// 返回状为失败
	protected final String DEFAULT_ERROR_MESSAGE = "Default Error Message!";// 默认错误信息

	public abstract ArrayList<? extends BaseEntity> executeToObject(
			InputStream inputStream) throws ServiceException;

}
