package com.veldetix.sdk.packet;

/**
 * HTTP verb used for a packet's request.
 */
public enum AFHttpPacket$AFHttpMethodType {

  GET,
  PUT,
  POST;
  
}
