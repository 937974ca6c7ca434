/*
 * Stand-in for the image library's image view, in stubs/ (not the library itself): it shows its
 * controller's image, a res:///id URI as that drawable, any other URI through ImageView's own
 * URI handling. No network loading.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
   private c_2 controller;

   public SimpleDraweeView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public c_2 getController() {
      return this.controller;
   }

   public void setController(c_2 controller) {
      this.controller = controller;
      Uri uri = controller.getUri();
      if ("res".equals(uri.getScheme())) {
         setImageResource(Integer.parseInt(uri.getLastPathSegment()));
      } else {
         setImageURI(uri);
      }
   }
}
