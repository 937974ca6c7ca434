/*
 * Stand-in for the card library's card header, in stubs/ (not the library itself): a title and
 * the layout that CardViewNative inflates and hands to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i extends b_2 {
   public String A;
   private final int layout;

   public i(Context context, int layout) {
      super(context);
      this.layout = layout;
   }

   public int getLayout() {
      return this.layout;
   }

   /** Fills the inflated header layout; subclasses set its views. */
   public void a(View view) {
   }
}
