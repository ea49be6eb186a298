package com.veldetix.sdk.packet;

/**
 * Gson holder for the auth object; access_token stays null when the key is absent.
 */
@SuppressWarnings("unused")
class AFActivePacket$ImpressionActiveJson$Auth {

  final AFActivePacket$ImpressionActiveJson json;
  
  
  private AFActivePacket$ImpressionActiveJson$Auth(AFActivePacket$ImpressionActiveJson json) {
    this.json = json;
  }
  
  
  String access_token;
  
}
