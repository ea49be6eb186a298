package com.google.android.gms.crypto;

/**
 * One round over a shared gj state.
 */
interface gk {
  /**
   * Declares no checked exceptions, so a round can throw only unchecked ones.
   */
  void a(byte[] in, byte[] out);
}
