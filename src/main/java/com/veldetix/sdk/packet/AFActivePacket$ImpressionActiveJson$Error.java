package com.veldetix.sdk.packet;

/**
 * Gson holder for the error object; type and message are passed straight into AFException.
 */
class AFActivePacket$ImpressionActiveJson$Error {
  
  final AFActivePacket$ImpressionActiveJson json;
  
  
  private AFActivePacket$ImpressionActiveJson$Error(AFActivePacket$ImpressionActiveJson json) {
    this.json = json;
  }
  
  
  int type;
  
  String message;
  
}
