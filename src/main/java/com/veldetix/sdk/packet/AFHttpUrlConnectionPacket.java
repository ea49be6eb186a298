/*
 * Base for packets sent through HttpURLConnection: RequestThread calls onSetHeader on the opened
 * connection, then onSetBody with the connection's output stream only when doOutput is set, then
 * onResponse with the reply stream, gunzipped when the server says so.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

abstract class AFHttpUrlConnectionPacket extends AFHttpPacket {

	public AFHttpUrlConnectionPacket(AFHttpMethodType httpMethodType, String url) {
		super(httpMethodType, url);
	}
	
	@Override
	public AFHttpClientType getHttpClientType() {
		return AFHttpClientType.HTTP_URL_CONNECTION;
	}

	public abstract void onSetHeader(HttpURLConnection conn) throws ProtocolException;
	
	public abstract void onSetBody(OutputStream outputStream) throws IOException;
	
	public abstract void onResponse(InputStream inputStream) throws AFException, IOException;
	
	protected void setGeneralHeader(HttpURLConnection conn) throws ProtocolException {
		conn.setDefaultUseCaches(true);
		conn.setDoInput(true);
		// GET, or no method at all, sends no body; every other method turns on doOutput, which is
		// what makes RequestThread call onSetBody.
		conn.setDoOutput( getHttpMethodType() == null || getHttpMethodType() == AFHttpMethodType.GET ? false : true );
		conn.setRequestMethod(getHttpMethodType().toString());
		// RequestThread replaces this connect timeout with the configured interval right after
		// onSetHeader returns.
		conn.setConnectTimeout((int)getTimeout());
		conn.setRequestProperty("Accept-Encoding","gzip");
		conn.setRequestProperty("User-agent",AFGlobal.USER_AGENT); 
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
	}

}
