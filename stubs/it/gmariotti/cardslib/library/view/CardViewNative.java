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

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
   private CardWithList card;

   public CardViewNative(Context context, AttributeSet attrs) {
      super(context, attrs);
      setOrientation(VERTICAL);
   }

   public CardWithList getCard() {
      return this.card;
   }

   public void setCard(CardWithList card) {
      this.card = card;
      removeAllViews();
      LayoutInflater inflater = LayoutInflater.from(getContext());
      CardHeader header = card.getHeader();
      View headerView = inflater.inflate(header.getLayout(), this, false);
      header.setupInnerViewElements(headerView);
      addView(headerView);
      for (final CardWithList.ListObject row : card.getRows()) {
         View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
         rowView.setOnClickListener(v -> {
            if (row.getOnItemClickListener() != null) {
               row.getOnItemClickListener().onItemClick(row);
            }
         });
         addView(rowView);
      }
   }

   /** Shows a new card in place of the one shown. */
   public void replaceCard(CardWithList card) {
      setCard(card);
   }
}
