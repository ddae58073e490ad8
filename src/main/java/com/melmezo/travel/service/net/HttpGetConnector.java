/*
 * Issues an HTTP GET to the URL built by the request and returns the body stream, retrying failed
 * attempts. The constructor turns the request into a URL once. getGetResponse then opens a fresh
 * connection for each attempt, with a 5000 ms connect timeout, a 10000 ms read timeout and the app
 * User-Agent. A 200 reply that yields a stream ends the loop; any other outcome counts as one
 * failed attempt.
 */
package com.melmezo.travel.service.net;

import com.melmezo.travel.TravelApplication;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.request.BaseGetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetConnector extends BaseHttpGetConnector {

	// 默认循环链接 3次
	private final int REPEATS = 3;
	// 请求超时时间 5秒
	private final int CONNECT_TIMEOUT = 5 * 1000;
	// 读取超时时间 10秒
	private final int READ_TIMEOUT = 10 * 1000;
	// 连接器
	private URLConnection connection = null;
	private URL url;
	private String urlStr;

	private HttpGetConnector() {

	}

	public HttpGetConnector(BaseGetRequest request) {
		try {
			urlStr = request.executeToREST();
			url = new URL(urlStr);
		} catch (MalformedURLException e) {

		}
	}

	@Override
	public InputStream getGetResponse() {
		InputStream inputStream = null;
		int repeat = 0;
		// Success sets repeat to REPEATS to leave the loop. If all three attempts fail, the loop
		// ends with inputStream still null, and null is returned rather than an exception.
		while (repeat < REPEATS) {
			try {
				connection = url.openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setRequestProperty("User-Agent",
						TravelApplication.USER_AGENT);
				// The cast assumes the URL opens an HttpURLConnection. Calling getResponseCode
				// sends the request and reads the status line.
				if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
					if (inputStream != null) {
						repeat = REPEATS;
					} else {
						throw new RuntimeException();
					}
				} else {
					throw new RuntimeException();
				}
			} catch (IOException e) {
				// I/O failures retry at once, with no pause.
				repeat++;
			} catch (RuntimeException e) {
				// Non-200 replies and other runtime failures retry after a 100 ms pause. An
				// interrupt during the pause aborts with IO_NET_ERROR.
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
		return inputStream;
	}
}
