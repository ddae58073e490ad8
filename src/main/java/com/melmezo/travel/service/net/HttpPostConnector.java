/*
 * Sends a POST, built by the request, through an Apache HttpClient and returns the response body
 * stream, trying up to five times. The constructor builds the HttpPost once. getPostResponse
 * reuses that object and one client across attempts, resetting timeouts and redirect handling on
 * each. Unlike the GET connector, it never returns null: when every attempt fails it throws a
 * ServiceException with NET_NULL_INPUTSTREAM_ERROR.
 */
package com.melmezo.travel.service.net;

import com.melmezo.travel.TravelApplication;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.request.BasePostRequest;
import com.melmezo.travel.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostConnector extends BaseHttpPostConnector {

	// 默认循环链接 5次
	private final int REPEATS = 5;
	// 请求超时时间 5秒
	private final int CONNECT_TIMEOUT = 5 * 1000;
	// 读取超时时间 10秒
	private final int READ_TIMEOUT = 10 * 1000;
	// Post方式的请求
	private HttpPost httpPost;

	private HttpPostConnector() {

	}

	/**
	 * Building the request entity can fail on encoding, so that error surfaces when the connector
	 * is created rather than when it sends.
	 */
	public HttpPostConnector(BasePostRequest request)
			throws UnsupportedEncodingException {
		httpPost = request.executeToEntity();
	}

	@Override
	public InputStream getPostResponse() {
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		int repeat = 0;
		while (repeat < REPEATS) {
			try {
				// Params are reapplied before each execute: a 5000 ms connect timeout, a 10000 ms
				// socket read timeout, and redirects followed.
				HttpParams mHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(mHttpParams,
						CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(mHttpParams, READ_TIMEOUT);
				HttpClientParams.setRedirecting(mHttpParams, true);
				httpPost.setParams(mHttpParams);
				httpPost.addHeader("User-Agent", TravelApplication.USER_AGENT);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only status 200 counts as success. For example, a 500 reply throws a
				// RuntimeException that is caught below, costing one attempt and a 100 ms pause.
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpResponse.getEntity().getContent();
					if (inputStream != null) {
						repeat = REPEATS;
					} else {
						throw new RuntimeException();
					}
				} else {
					throw new RuntimeException();
				}
			} catch (IOException e) {
				// Connection and read errors retry without a pause after their message is passed
				// to L.i.
				repeat++;
				L.i("msg", "post exception" + e.getMessage());
			} catch (RuntimeException e) {
				repeat++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					throw new ServiceException(ErrorCode.IO_NET_ERROR,
							"");
				}
			} catch (Exception e) {
				throw new ServiceException(ErrorCode.IO_NET_ERROR,
						"");
			}
		}
		// Reached with null only after five failed attempts. For example, five IOExceptions leave
		// repeat at 5 and inputStream null.
		if (inputStream == null) {
			// 请检查手机网络
			throw new ServiceException(ErrorCode.NET_NULL_INPUTSTREAM_ERROR,
					"NET_NULL_INPUTSTREAM_ERROR");
		}
		return inputStream;
	}
}
