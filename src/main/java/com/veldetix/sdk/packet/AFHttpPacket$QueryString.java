package com.veldetix.sdk.packet;

import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Hashtable iteration order is unspecified, so formatQuery emits parameters in no fixed order.
 */
class AFHttpPacket$QueryString extends Hashtable<String, String> {
  
  
  private static final long serialVersionUID = 6645626785761111368L;

  final AFHttpPacket packet;
  
  
  AFHttpPacket$QueryString(AFHttpPacket packet) {
    super();
    
    this.packet = packet;
  }
  
  
  @Override
  public synchronized String put(String key, String value) {
    // A null value is stored as the text "null", because Hashtable rejects null values.
    return super.put(key, value == null ? ("" + value) : value);
  }
  
  
  public String put(String key, long value) {
    return super.put(key, Long.toString(value));
  }
  
  
  public String put(String key, int value) {
    return super.put(key, Integer.toString(value));
  }
  
  
  public String put(String key, OS_TYPE value) {
    // A null OS type is sent as the ordinal of INVALID.
    return put(key, (value == null ? OS_TYPE.INVALID : value).ordinal());
  }
  
  
  public String put(String key, boolean value) {
    return super.put(key, Boolean.toString(value));
  }
  
  
  public String formatQuery() {
    StringBuilder sb = new StringBuilder();
    
    Map.Entry<String, String> row;
    Iterator<Map.Entry<String, String>> i = entrySet().iterator();
    
    while(i.hasNext()) {
      row = i.next();
      if(sb.length() > 0) {
        sb.append("&");
      }
      // Keys and values are joined as they are stored, with no URL encoding applied here.
      sb.append(row.getKey());
      sb.append("=");
      sb.append(row.getValue());
    }
    
    return sb.toString();
  }
  

  
}
