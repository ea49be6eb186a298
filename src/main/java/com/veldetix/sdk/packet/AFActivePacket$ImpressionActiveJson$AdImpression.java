package com.veldetix.sdk.packet;

/**
 * Gson holder for the ad_impression object; active defaults to false when the key is absent.
 */
class AFActivePacket$ImpressionActiveJson$AdImpression {

  final AFActivePacket$ImpressionActiveJson json;
  
  
  private AFActivePacket$ImpressionActiveJson$AdImpression(AFActivePacket$ImpressionActiveJson json) {
    this.json = json;
  }
  
  
  boolean active;
  
}
