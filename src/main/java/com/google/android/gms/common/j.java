package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

/**
 * Holds the bytes it was built with; a subclass supplies its current bytes through a().
 */
abstract class j {
   private final byte[] c;

   j(byte[] magicDigits) {
      this.c = magicDigits;
   }

   abstract byte[] a();

   // The bytes of a string literal, one byte per char.
   static byte[] a(String s) {
      // ISO-8859-1 maps chars 0 to 255 to one byte each. A char above 255 becomes the replacement
      // byte '?'.
      return s.getBytes(StandardCharsets.ISO_8859_1);
   }
}
