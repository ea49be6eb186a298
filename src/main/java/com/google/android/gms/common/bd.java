/*
 * Caches the bytes produced by b() behind a weak reference, so a() reuses the array while it
 * survives and calls b() again once it is collected.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class bd extends j {
   /**
    * Empty shared reference whose get() yields null, so each instance's first a() call runs b().
    */
   private static final WeakReference<byte[]> b = new WeakReference<byte[]>((byte[])null);
   private WeakReference<byte[]> a;

   bd(byte[] magicDigits) {
      super(magicDigits);
      this.a = b;
   }

   // Recomputes the bytes whenever the weakly held copy has been collected.
   @Override
   byte[] a() {
      synchronized(this) {
         byte[] bytes = this.a.get();
         if(bytes == null) {
            bytes = this.b();
            this.a = new WeakReference<byte[]>(bytes);
         }

         return bytes;
      }
   }

   protected abstract byte[] b();
}
