/*
 * Stand-in for the card library's card, in stubs/ (not the library itself): a card holds the
 * context that it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
   protected Context v;

   public b_2(Context context) {
      this.v = context;
   }
}
