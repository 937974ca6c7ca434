/*
 * Stand-in for the card library's card, in stubs/ (not the library itself): a card holds the
 * context that it was made with.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
   protected Context mContext;

   public Card(Context context) {
      this.mContext = context;
   }
}
