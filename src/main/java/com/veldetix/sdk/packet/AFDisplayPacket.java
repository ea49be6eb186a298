/*
 * Reports that an impression was displayed, with a PUT to that impression's URL. getQueryString
 * returns null because every parameter goes in the form body. onSetBody assembles the access
 * token, the request and image download times, the SDK version and the profile's device ids, plus
 * the test token and user fields when they are present. The response is only read and checked for
 * presence.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

// 광고 디스플레이
public class AFDisplayPacket extends AFHttpUrlConnectionPacket {
  
  
  private String accessToken = null;

  /**
   * Both timings are sent as decimal strings, as req_time and image_time, through
   * QueryString.put(String, long).
   */
  private long impressionRequestTime = 0;
  private long imageDownloadTime = 0;

  private String testToken = null;
  private String userId = null;
  
  
  
  /**
   * testToken and userId may be null, and each then leaves its optional fields out of the body.
   */
  public AFDisplayPacket(String accessToken, String impressionId, long impressionRequestTime, long imageDownloadTime, String testToken, String userId) {
    super(AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + impressionId);
    
    this.accessToken = accessToken;
    this.impressionRequestTime = impressionRequestTime;
    this.imageDownloadTime = imageDownloadTime;
    this.testToken = testToken;
    this.userId = userId;
  }
  
  
  @Override
  public String getQueryString() {
    return null;
  }
  
  
  @Override
  public void onSetHeader(final HttpURLConnection httpConn) throws ProtocolException {
    // 헤더
    setGeneralHeader(httpConn);
  }
  
  
  @Override
  public void onSetBody(final OutputStream out) throws IOException {
    // 본문
    DataOutputStream wr = new DataOutputStream(out);
    
    // Built on each call from the constructor values and the profile as it stands at send time.
    QueryString query = new QueryString(this);
    query.put("access_token", this.accessToken);
    
    query.put("req_time", this.impressionRequestTime);
    query.put("image_time", this.imageDownloadTime);
    
    // UTF-8 Encoding 지원을 위해 변환
    query.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
    
    // UTF-8 Encoding 지원을 위해 변환
    query.put("session_device_id",          DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
    // Device id values are encoded before insertion, as is user_id below.
    query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));

    // UTF-8 Encoding 지원을 위해 변환
    if(null != this.testToken) {
      // Only sent when a test token was passed to the constructor.
      query.put("test_token", (DefaultToUtf8.encode(this.testToken)));
    }
    
    // userId comes from the constructor, but user_type is read from the profile when the body is
    // written.
    if(null != this.userId) {
    	query.put("user_id", DefaultToUtf8.encode(this.userId));
    	query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
    }
    
    
    AFLogger.d(this, "[QueryString]\n" + query.toString());
    
    // writeBytes keeps only the low byte of each char, so the encoded values keep the body ASCII.
    wr.writeBytes(query.formatQuery());
    wr.flush();
    // Closing the DataOutputStream also closes the connection's output stream.
    wr.close();
  }
  
  
  @Override
  public void onResponse(InputStream in) throws AFException, IOException {
    // 응답
    byte[] bytes = readBytes(in);
    if(null == bytes) {
      throw new AFException(AFExceptionCode.INVALID_ADREQEST_DISPLAYED);
    }
  }
  

  
}
