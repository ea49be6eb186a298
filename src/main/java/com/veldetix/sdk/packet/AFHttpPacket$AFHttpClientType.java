package com.veldetix.sdk.packet;

/**
 * Selects which client implementation a packet is sent through.
 */
enum AFHttpPacket$AFHttpClientType {

  HTTP_URL_CONNECTION,
  DEFAULT_HTTP_CLIENT
  
}
