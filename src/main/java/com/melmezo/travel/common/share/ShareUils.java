package com.melmezo.travel.common.share;

import android.os.Bundle;

import com.melmezo.travel.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP calls to the sharing providers, and reading back a stored Share. Every call runs on the
 * caller's thread (never the UI thread) and answers the response body, or "" when the call failed
 * (no connection, or a status other than 2xx).
 */
public class ShareUils {
	private static final String TAG = "ShareUils";

	/**
	 * The timeouts are 10 s to connect and 20 s to read. A timeout is thrown and then becomes ""
	 * in the callers' catch blocks.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * HTTP GET; the body as text.
	 */
	public static String getData(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			connection.setRequestMethod("GET");
			return read(connection);
		} catch (Exception e) {
			// Every failure, such as a malformed URL, a timeout or an I/O error, is logged and
			// answered as "". It never propagates.
			L.e(TAG, "GET " + url + ": " + e);
			return "";
		} finally {
			// connection is still null when open itself threw. Otherwise it is disconnected on
			// success and failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * HTTP POST of the params as an application/x-www-form-urlencoded form; the body as text.
	 */
	public static String postData(String url, ArrayList<BasicNameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// The form is built before the connection opens, so a failure here sends no request.
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (BasicNameValuePair pair : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(ShareURL.encode(pair.getName())).append('=').append(ShareURL.encode(pair.getValue()));
				}
			}
			// Bytes are taken up front because fixed-length mode needs the exact count before the
			// stream opens. Once URL-encoded, the form is plain ASCII.
			byte[] body = form.toString().getBytes("UTF-8");
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The declared length must match what is written below. A different count makes
			// HttpURLConnection throw.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return read(connection);
		} catch (Exception e) {
			L.e(TAG, "POST " + url + ": " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Multipart POST of a picture with text fields, as the weibo picture APIs take it: the params as
	 * text parts and the image as the file part "pic" (named "upload" for Renren, whose photo upload
	 * calls its part so). An empty or missing image sends the text parts alone.
	 */
	public static String sendImage(String url, byte[] image, ArrayList<BasicNameValuePair> params, int shareType) {
		Multipart multipart = new Multipart("----travel517" + System.currentTimeMillis());
		try {
			// Text parts are appended before the picture, so on the wire the params come first and
			// the file comes last.
			if (params != null) {
				for (BasicNameValuePair pair : params) {
					multipart.field(pair.getName(), pair.getValue());
				}
			}
			if (image != null && image.length > 0) {
				// The part name follows shareType alone. The file name and type are always
				// image.jpg and image/jpeg, whatever the bytes hold.
				String field = shareType == ShareBindManager.SHARE_RENREN ? "upload" : "pic";
				multipart.file(field, "image.jpg", "image/jpeg", image);
			}
			return multipart.post(url);
		} catch (Exception e) {
			L.e(TAG, "upload " + url + ": " + e);
			return "";
		}
	}

	/**
	 * Multipart POST: every entry of params as a text part, then the file as part fileField with
	 * the file's name and contentType. The file's bytes are data, or read from filePath when data is
	 * null. boundary separates the parts.
	 */
	public static String uploadFile(String url, Bundle params, String fileField, String filePath, String contentType,
			byte[] data, String boundary) {
		Multipart multipart = new Multipart(boundary);
		try {
			if (params != null) {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					multipart.field(key, value == null ? "" : value.toString());
				}
			}
			// Bytes already given take precedence, and filePath then only names the part.
			if (data == null && filePath != null) {
				data = readFile(filePath);
			}
			// With neither data nor a readable path, the body carries the text parts alone.
			if (data != null) {
				// The filename is the last path element, so "/sdcard/a/b.png" gives "b.png".
				// Without a path it is "file".
				String fileName = filePath == null ? "file" : new File(filePath).getName();
				multipart.file(fileField, fileName, contentType, data);
			}
			return multipart.post(url);
		} catch (Exception e) {
			L.e(TAG, "upload " + url + ": " + e);
			return "";
		}
	}

	/**
	 * Reads back a Share written by Share.toString(): "key:value" pairs each followed by
	 * Share.SEPARATE, strings written as "null" come back as null. Unknown keys are skipped and
	 * unreadable numbers stay 0. Null for null or empty data.
	 */
	public static Share getDataToShare(String data) {
		if (data == null || data.length() == 0) {
			return null;
		}
		Share share = new Share();
		// The separator is quoted so that split treats it literally, whatever characters it holds.
		for (String item : data.split(Pattern.quote(Share.SEPARATE))) {
			// Keys are matched by prefix in this order, so a key that begins another listed key
			// must be tested after it.
			if (item.startsWith(Share.UID)) {
				share.uid = stringValue(item, Share.UID);
			} else if (item.startsWith(Share.ACCESS_TOKEN)) {
				share.accessToken = stringValue(item, Share.ACCESS_TOKEN);
			} else if (item.startsWith(Share.USER_NAME)) {
				share.userName = stringValue(item, Share.USER_NAME);
			} else if (item.startsWith(Share.EXPIRES_TIME)) {
				share.expiresTime = longValue(item, Share.EXPIRES_TIME);
			} else if (item.startsWith(Share.BIND_TIME)) {
				share.bindTime = longValue(item, Share.BIND_TIME);
			} else if (item.startsWith(Share.IS_OPEN)) {
				// parseBoolean ignores case and gives false for anything but "true".
				share.isOpen = Boolean.parseBoolean(item.substring(Share.IS_OPEN.length()));
			}
		}
		return share;
	}

	private static String stringValue(String item, String key) {
		String value = item.substring(key.length());
		// Only the exact text "null" maps to null. An empty value stays "".
		return "null".equals(value) ? null : value;
	}

	private static long longValue(String item, String key) {
		try {
			// Surrounding spaces are trimmed. An empty or unparseable value gives 0.
			return Long.parseLong(item.substring(key.length()).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		// Caching is off so a repeated GET of the same URL is not answered from a response cache.
		connection.setUseCaches(false);
		return connection;
	}

	/**
	 * The body of a 2xx answer as UTF-8 text, else "".
	 */
	private static String read(HttpURLConnection connection) throws IOException {
		// A non-2xx answer gives "" just like a failed connection, and its error body is not read.
		int code = connection.getResponseCode();
		if (code < 200 || code >= 300) {
			L.w(TAG, "HTTP " + code + " from " + connection.getURL());
			return "";
		}
		InputStream in = connection.getInputStream();
		try {
			// The body is decoded as UTF-8, whatever charset the response declares.
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] readFile(String filePath) throws IOException {
		FileInputStream in = new FileInputStream(filePath);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A multipart/form-data body built in memory.
	 */
	private static class Multipart {
		private final String boundary;
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();

		Multipart(String boundary) {
			this.boundary = boundary;
		}

		void field(String name, String value) throws IOException {
			write("--" + boundary + "\r\n");
			// Names and file names go into the header unescaped, so they must not contain a quote
			// or a line break.
			write("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
			write("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			write(value == null ? "" : value);
			write("\r\n");
		}

		void file(String name, String fileName, String contentType, byte[] data) throws IOException {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
			write("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n");
			// The file bytes are copied as they are. Only the surrounding header text is UTF-8
			// encoded.
			body.write(data);
			write("\r\n");
		}

		String post(String url) throws IOException {
			// This writes the closing boundary, so post must be called once and only after the
			// last part.
			write("--" + boundary + "--\r\n");
			byte[] bytes = body.toByteArray();
			HttpURLConnection connection = open(url);
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Fixed-length mode sends the body from the buffer, and Content-Length equals the
				// bytes written below.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				return read(connection);
			} finally {
				// Exceptions still propagate to the caller, whose catch turns them into "". The
				// connection is released either way.
				connection.disconnect();
			}
		}

		private void write(String text) throws IOException {
			body.write(text.getBytes("UTF-8"));
		}
	}
}
