/*
 * Tells the server that an impression was clicked, with a GET to that impression's clicked URL.
 * Every parameter travels in the query string: the access token, the UTF-8 encoded SDK version
 * and, only when given, the encoded test token. The header and body hooks add nothing. The
 * response is read and checked for presence only.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class AFClickPacket extends AFHttpUrlConnectionPacket {
  
  
  private String accessToken = null;
  private String testToken = null;

  
  
  /**
   * impressionId becomes a path segment of the URL; testToken may be null to leave it out of the
   * query.
   */
  public AFClickPacket(String accessToken, String impressionId, String testToken) {
    super(AFHttpMethodType.GET, AFUrl.IMPRESSION.toString() + "/" + impressionId + "/clicked");
    
    this.accessToken = accessToken;
    this.testToken = testToken;
  }
  
  
  @Override
  public String getQueryString() {
    // A fresh query is built on every call, so it always reflects the current field values.
    QueryString query = new QueryString(this);
    // A null token is sent as the text "null" by QueryString.put.
    query.put("access_token", this.accessToken);
    
    // UTF-8 Encoding 지원을 위해 변환
    query.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
    

    // UTF-8 Encoding 지원을 위해 변환
    if(null != this.testToken) {
      query.put("test_token", (DefaultToUtf8.encode(this.testToken)));
    }
    
    
    
    return query.formatQuery();
  }
  
  
  @Override
  public void onSetHeader(final HttpURLConnection httpConn) {
    // 헤더
    
  }
  
  
  @Override
  public void onSetBody(final OutputStream out) {
    // 본문
  }
  
  
  @Override
  public void onResponse(InputStream in) throws AFException, IOException {
    // 응답
    byte[] bytes = readBytes(in);
    if(null == bytes) {
      throw new AFException(AFExceptionCode.INVALID_ADREQEST_CLICKED);
    }
  }
  
  
}
