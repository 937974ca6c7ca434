/*
 * Stand-in for the card library's card view, in stubs/ (not the library itself): shows a card's
 * header and one row per list object, a tap on a row reaching that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
   private a_2 card;

   public CardViewNative(Context context, AttributeSet attrs) {
      super(context, attrs);
      setOrientation(VERTICAL);
   }

   public a_2 getCard() {
      return this.card;
   }

   public void setCard(a_2 card) {
      this.card = card;
      removeAllViews();
      LayoutInflater inflater = LayoutInflater.from(getContext());
      i header = card.getHeader();
      View headerView = inflater.inflate(header.getLayout(), this, false);
      header.a(headerView);
      addView(headerView);
      for (final a_2.c_2 row : card.getRows()) {
         View rowView = card.a(row, inflater.inflate(card.d(), this, false));
         rowView.setOnClickListener(v -> {
            if (row.getOnItemClickListener() != null) {
               row.getOnItemClickListener().a(row);
            }
         });
         addView(rowView);
      }
   }

   /** Shows a new card in place of the one shown. */
   public void a(a_2 card) {
      setCard(card);
   }
}
