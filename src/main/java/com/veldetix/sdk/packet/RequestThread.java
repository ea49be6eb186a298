/*
 * Runs one packet's full HTTP exchange: it skips canceled packets, calls start, builds the URL,
 * then drives either an HttpURLConnection or an Apache DefaultHttpClient according to the packet's
 * client type, handing headers, body and the reply stream to the packet's callbacks. Failures are
 * reported through AFGlobal.onExceptionCaught and mark the packet, and finish is called at the end
 * in every case. Instances run either on the executor's pool or directly on the caller's thread.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.util.AFLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

class RequestThread extends Thread {
	final AFHttpPacketProcessor processor;
	
	/*
	 * Members
	 */
	private AFHttpPacket packet = null;
	
	/*
	 * Contructure
	 */
	public RequestThread(AFHttpPacketProcessor processor, AFHttpPacket packet ) {
		this.processor = processor;
		this.packet = packet;
	}
	
	@Override
	public String toString() {
		return "{ " + super.toString() + ", packet: " + packet + " }";
	}
	
	/*
	 * Methods
	 */
	@Override
	public void run() {
		try {	
			// The early return still passes through finally, so a canceled packet gets finish
			// without ever getting start.
			if ( packet.isCanceled() ) {
				AFLogger.w(this, "[Canceled]" + this);
				return;
			}
			AFLogger.i(this, "[Start]" + this);
			
			packet.start();
			String url = packet.getUrl();
			String queryString = packet.getQueryString();
			// A base URL with fields becomes e.g. base?key=value; a null query string leaves the
			// URL unchanged.
			if ( queryString != null ) {
				url += "?" + queryString;
			}
			URL formedUrl = new URL(url);
			AFLogger.d(this, "[URL]\n" + formedUrl.toString());
			switch ( packet.getHttpClientType() ) {
			case HTTP_URL_CONNECTION :
				{
					AFHttpUrlConnectionPacket httpUrlPacket = (AFHttpUrlConnectionPacket)packet;
					HttpURLConnection conn = (HttpURLConnection)formedUrl.openConnection();
					httpUrlPacket.onSetHeader(conn);
					// Set before the body is written: getOutputStream opens the connection.
					conn.setConnectTimeout((int)AFConfig.getConnectionTimeoutInterval());
					// Only packets whose header step enabled doOutput, which setGeneralHeader does
					// for non-GET methods, write a body.
					if ( conn.getDoOutput() ) {
						httpUrlPacket.onSetBody(conn.getOutputStream());
					}
					
					InputStream responseStream;
					// The reply is gunzipped only when the server declares gzip Content-Encoding;
					// otherwise it is just buffered.
					if ( isGzip(conn) ) {	
						responseStream = new GZIPInputStream(conn.getInputStream());
					} else {
						responseStream = new BufferedInputStream(conn.getInputStream());	
					}
					
					try {
						httpUrlPacket.onResponse(responseStream);
					} finally {
						if ( responseStream != null ) {
							responseStream.close();
						}
						
						if ( conn != null ) {
							conn.disconnect();
						}
					}
				}
				break;
			case DEFAULT_HTTP_CLIENT :
				{
					AFDefaultHttpClientPacket defaultHttpClientPacket = (AFDefaultHttpClientPacket)packet;
					DefaultHttpClient httpClient = new DefaultHttpClient();	
							
					HttpUriRequest request = null;
					switch ( defaultHttpClientPacket.getHttpMethodType() ) {
					case GET:
						// This path builds the request from getUrl alone; the query string joined
						// above is not part of it.
						request = new HttpGet(defaultHttpClientPacket.getUrl());
						break;
					case PUT:
						request = new HttpPut(defaultHttpClientPacket.getUrl());
						break;
					case POST:
						request = new HttpPost(defaultHttpClientPacket.getUrl());
						break;
						
					default:
						throw new Exception("unknown http method type");
					}
					
					defaultHttpClientPacket.onSetHeader(request);			
					try {
						HttpResponse response = httpClient.execute(request);
						
						InputStream responseStream;
						if ( isGzip(response) ) {
							responseStream = new GZIPInputStream(response.getEntity().getContent());
						} else {
							responseStream = new BufferedInputStream(response.getEntity().getContent());
						}
		
						defaultHttpClientPacket.onResponse(responseStream);
					
						if ( responseStream != null ) {
							responseStream.close();
						}
					} finally {
						if ( httpClient != null ) {
							// Shutting down the connection manager releases the client's
							// connections whether or not the exchange succeeded.
							httpClient.getConnectionManager().shutdown();
						}
					}
				}
				break;
				
			default:
				throw new Exception("unknown http client type");
				
			}
			
		} catch (AFException e) {
			// Packet-level errors mark the packet with error only; any other failure, such as I/O,
			// a bad URL or an unknown type, also marks connectionError and is wrapped before
			// reporting.
			packet.error();
			AFGlobal.onExceptionCaught(e);
		} catch (Exception e) {
			packet.error();
			packet.connectionError();
			AFGlobal.onExceptionCaught(new AFException(e));
		} finally {
			packet.finish();
			AFLogger.i(this, "[End]" + this);
		}
	}
	
	private boolean isGzip(HttpURLConnection conn) {
		boolean result = false;
		if ( conn != null ) {
			String contentEncoding = conn.getContentEncoding();
			if ( contentEncoding != null ) {
				result = contentEncoding.equalsIgnoreCase("gzip");
			}
		}
		return result;
	}

	private boolean isGzip(HttpResponse response) {
		boolean result = false;
		if ( response != null ) {
			// A missing Content-Encoding header means the reply is read uncompressed.
			Header headerContentEncoding = response.getFirstHeader("Content-Encoding"); 
			if ( headerContentEncoding != null) { 
				if ( headerContentEncoding != null && headerContentEncoding.getValue().equalsIgnoreCase("gzip") ) { 
					result = true;
				}
			}
		}
		return result;
	}
}
