/*
 * Builds a fixed two-element array of bd instances, each overriding b() to supply the bytes that
 * bd caches.
 */
package com.google.android.gms.common;

final class bc {

   static final j[] a = new j[] {
      new bd(j.a("")) {
         @Override
         protected byte[] b() {
            return a("");
         }
      },
      new bd(j.a("")) {
         @Override
         protected byte[] b() {
            return a("");
         }
      }
   };
}
