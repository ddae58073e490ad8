/*
 * Subclasses the mime StringBody so a part can be built from text alone, defaulting to text/plain
 * in UTF-8; the other two constructors pass straight through.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, "text/plain", Charset.forName("UTF-8"));
	}
	
	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text,charset);
	}

	public StringBody(String text, String mimeType, Charset charset) throws UnsupportedEncodingException {
		super(text, mimeType, charset);
	}

}
