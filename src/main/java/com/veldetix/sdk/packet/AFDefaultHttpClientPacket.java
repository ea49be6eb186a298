/*
 * Base for packets sent through Apache HttpClient: subclasses set headers and body on an
 * HttpUriRequest and read the response stream, and the type reports DEFAULT_HTTP_CLIENT as its
 * client type.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;

import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class AFDefaultHttpClientPacket extends AFHttpPacket {

  
  public abstract void onSetHeader(HttpUriRequest httpConn);
  
  
  public abstract void onSetBody(HttpUriRequest httpConn);
  
  
  public abstract void onResponse(InputStream in) throws AFException;
  
  
  
  public AFDefaultHttpClientPacket(final AFHttpMethodType httpMethodType, final String url) {
    super(httpMethodType, url);
  }
  
  

  @Override
  public AFHttpClientType getHttpClientType() {
    return AFHttpClientType.DEFAULT_HTTP_CLIENT;
  }



}
