package com.veldetix.sdk.packet;

/**
 * Top-level Gson holder; a non-null error takes precedence over auth and ad_impression.
 */
class AFActivePacket$ImpressionActiveJson {

  // transient: the packet is no part of the reply, so Gson neither reads nor reflects into it
  final transient AFActivePacket packet;
  
  
  private AFActivePacket$ImpressionActiveJson(AFActivePacket packet) {
    this.packet = packet;
  }


  AFActivePacket$ImpressionActiveJson$Auth auth;
  
  AFActivePacket$ImpressionActiveJson$AdImpression ad_impression;
  
  AFActivePacket$ImpressionActiveJson$Error error;
  
}
