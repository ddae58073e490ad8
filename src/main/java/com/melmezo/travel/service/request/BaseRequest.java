package com.melmezo.travel.service.request;

import com.melmezo.travel.common.ApiConstant;

/**
 * service request base class.
 */
public abstract class BaseRequest implements ApiConstant {

	/**
	 * protected default constructor.
	 */
	protected BaseRequest() {

	}
}
