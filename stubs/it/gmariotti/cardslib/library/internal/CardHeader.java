/*
 * Stand-in for the card library's card header, in stubs/ (not the library itself): a title and
 * the layout that CardViewNative inflates and hands to setupInnerViewElements.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader extends Card {
   public String mTitle;
   private final int layout;

   public CardHeader(Context context, int layout) {
      super(context);
      this.layout = layout;
   }

   public int getLayout() {
      return this.layout;
   }

   /** Fills the inflated header layout; subclasses set its views. */
   public void setupInnerViewElements(View view) {
   }
}
