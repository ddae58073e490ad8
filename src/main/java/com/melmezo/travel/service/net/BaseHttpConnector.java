/*
 * Shared root of the HTTP connectors, holding the request method names.
 */
package com.melmezo.travel.service.net;

public abstract class BaseHttpConnector {

	// 请求的方法，有POST与GET两种方法
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

}
