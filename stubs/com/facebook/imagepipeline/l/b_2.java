/*
 * Stand-in for the image library's request builder, in stubs/ (not the library itself): a
 * request is the image's URI, a resource id given as res:///id.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
   private final Uri uri;

   private b_2(Uri uri) {
      this.uri = uri;
   }

   public static b_2 a(Uri uri) {
      return new b_2(uri);
   }

   public static b_2 a(int resourceId) {
      return new b_2(Uri.parse("res:///" + resourceId));
   }

   public Uri a() {
      return this.uri;
   }
}
