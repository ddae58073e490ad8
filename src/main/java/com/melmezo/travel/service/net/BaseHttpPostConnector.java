/*
 * Contract for POST connectors: return the response body stream.
 */
package com.melmezo.travel.service.net;

import java.io.InputStream;

public abstract class BaseHttpPostConnector extends BaseHttpConnector {

	public abstract InputStream getPostResponse();

}
