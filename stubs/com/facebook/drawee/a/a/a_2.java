/*
 * Stand-in for the image library's entry point, in stubs/ (not the library itself): a.b() starts
 * a controller builder.
 */
package com.facebook.drawee.a.a;

public final class a_2 {
   public static final class a {
      public static c_2 b() {
         return new c_2();
      }
   }
}
