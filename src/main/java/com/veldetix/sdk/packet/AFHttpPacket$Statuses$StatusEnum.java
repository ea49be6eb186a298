package com.veldetix.sdk.packet;

/**
 * Flags that can be set together, unlike the single phase.
 */
enum AFHttpPacket$Statuses$StatusEnum {

  ERROR,
  CANCELED;
  
}
