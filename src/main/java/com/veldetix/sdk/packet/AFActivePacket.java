/*
 * Reports to the server that a batch of impressions became active. It sends a PUT whose form body
 * reuses the impression packet's query, adding the access token, the impression ids and, when the
 * profile has a user id, the user id and type. onSetHeader builds and stores the query string, so
 * it must run before onSetBody, which only writes the stored string. onResponse parses the JSON
 * reply with Gson and throws AFException for an empty reply or an error object. Otherwise it reads
 * the active flag, and when that is false it hands the whole reply to the impression packet's
 * parseJson.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFActivePacket extends AFHttpUrlConnectionPacket {
  
  
  private String accessToken = null;
  private AFImpressionPacket impressionPacket = null;

  /**
   * Stays false until onResponse reads a true active flag from the reply.
   */
  private boolean isActive = false;
  
  /**
   * Null until generateQueryString runs from onSetHeader; getQueryString and onSetBody return or
   * write this stored value.
   */
  private String queryFormatString;

  /**
   * Captured when the query is built, so onResponse attaches to AdInfo the same user id that was
   * sent.
   */
  private String userId;
  
  
  /**
   * impressionPacket must not be null: generateQueryString reads its query and ids, and inactive
   * replies are passed to it.
   */
  public AFActivePacket(final String accessToken, final AFImpressionPacket impressionPacket) {
    super(AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + "/active");
    
    this.accessToken = accessToken;
    this.impressionPacket = impressionPacket;
  }
  

  
  public boolean isActive() {
    return isActive;
  }
  

  @Override
  public String getQueryString() {
    return this.queryFormatString;
  }
  

  @Override
  public void onSetHeader(final HttpURLConnection httpConn) throws ProtocolException {
    // 헤더
    setGeneralHeader(httpConn);
    generateQueryString();
  }
  
  
  private void generateQueryString() {
    // Starts from the impression packet's query and adds the activation fields to it.
    QueryString query = this.impressionPacket.getQuery();

    // QueryString.put stores a null value as the text "null", so a null token is sent rather than
    // omitted.
    query.put("access_token", this.accessToken);
    query.put("ids", this.impressionPacket.getJSONImpressionIds());
    
    // User fields are sent only when the profile holds a user id; user_type comes from the same
    // profile at the same moment.
    if(AFUserProfile.getInstance().getUserId() != null) {
    	this.userId = AFUserProfile.getInstance().getUserId();
    	query.put("user_id", DefaultToUtf8.encode(userId));
    	query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
    }
    
    
    AFLogger.d(this, "[QueryString]\n" + query.toString());
    
    // Stored rather than rebuilt, so the body later written is exactly what was logged here.
    this.queryFormatString = query.formatQuery();
  }
  
  
  @Override
  public void onSetBody(final OutputStream out) throws IOException {
    // 본문
    DataOutputStream wr = new DataOutputStream(out);
    // writeBytes keeps only the low byte of each char, so the body relies on the query string
    // being ASCII, which the UTF-8 encoding of user values supports.
    wr.writeBytes(getQueryString());
    wr.flush();
    // Closing the DataOutputStream also closes the connection's output stream.
    wr.close();
  }
  
  
  @Override
  public void onResponse(InputStream in) throws AFException, IOException {
    // 응답
    
    byte[] bytes = readBytes(in);
    String responseJson = new String(bytes, "UTF-8");
    
    AFLogger.d(this, "[Response]\n" + responseJson);
    
    Gson gson = new Gson();
    ImpressionActiveJson activeResponse = gson.fromJson(responseJson, ImpressionActiveJson.class);

    // Gson returns null for an empty reply, which is reported as an invalid activation request.
    if(activeResponse == null) {
      throw new AFException(AFExceptionCode.INVALID_ADREQEST_ACTIVE);
    }
    
    // An error object takes precedence: its type and message become the AFException and nothing
    // else is read.
    if(activeResponse.error != null) {
      throw new AFException(activeResponse.error.type, activeResponse.error.message);
    }
    
    AdInfo adInfo = new AdInfo();
    adInfo.setUserId(this.userId);
    
    // If auth or ad_impression is missing, the exception it causes is caught and the packet is
    // treated as inactive.
    try {
      adInfo.impression.accessToken = activeResponse.auth.access_token;
      isActive = activeResponse.ad_impression.active; 
      adInfo.setActive(isActive);
      
    } catch(Exception e) {
      isActive = false;
      adInfo.setActive(isActive);
    }
    
    // Only inactive replies go back to the impression packet for parsing.
    if(!isActive) {
      this.impressionPacket.parseJson(responseJson);
    }
    
  }

  /**
   * Gson target for the activation reply; field names match the JSON keys auth, ad_impression and
   * error.
   */
  static class ImpressionActiveJson {

    // transient: the packet is no part of the reply, so Gson neither reads nor reflects into it
    final transient AFActivePacket packet;
  
  
    private ImpressionActiveJson(AFActivePacket packet) {
      this.packet = packet;
    }


    Auth auth;
  
    AdImpression ad_impression;
  
    Error error;

    static class AdImpression {

      final ImpressionActiveJson json;
  
  
      private AdImpression(ImpressionActiveJson json) {
        this.json = json;
      }
  
  
      /**
       * Defaults to false when the reply has no active key.
       */
      boolean active;
  
    }

    @SuppressWarnings("unused")
    static class Auth {

      final ImpressionActiveJson json;
  
  
      private Auth(ImpressionActiveJson json) {
        this.json = json;
      }
  
  
      String access_token;
  
    }

    static class Error {
  
      final ImpressionActiveJson json;
  
  
      private Error(ImpressionActiveJson json) {
        this.json = json;
      }
  
  
      /**
       * Passed with message straight into AFException by onResponse.
       */
      int type;
  
      String message;
  
    }
  
  }
  
  
}
