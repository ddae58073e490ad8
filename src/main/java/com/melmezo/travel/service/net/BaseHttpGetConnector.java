/*
 * Contract for GET connectors: return the response body stream.
 */
package com.melmezo.travel.service.net;

import java.io.InputStream;

public abstract class BaseHttpGetConnector extends BaseHttpConnector {

	public abstract InputStream getGetResponse();

}
