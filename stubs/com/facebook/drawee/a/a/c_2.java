/*
 * Stand-in for the image library's controller builder and controller, in stubs/ (not the
 * library itself): it keeps the request's URI, which SimpleDraweeView shows. There is no
 * pipeline, so there is nothing to retry or reuse.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {
   private Uri uri;

   public c_2 a(Uri request) {
      this.uri = request;
      return this;
   }

   /** Tap to retry: nothing is loaded over a network here, so there is nothing to retry. */
   public c_2 a(boolean tapToRetry) {
      return this;
   }

   /** The view's old controller, which a pipeline would reuse. */
   public c_2 a(c_2 oldController) {
      return this;
   }

   public c_2 c() {
      return this;
   }

   public Uri getUri() {
      return this.uri;
   }
}
