package com.veldetix.sdk.packet;

/**
 * Ordinals are sent as Message.what, so reordering these values changes what handlers receive.
 */
enum AFHttpPacket$Phase$PhaseEnum {

  INITIATED,
  IN_PROGRESS,
  FINISHED

}
