/*
 * Stand-in for the card library's card with a list, in stubs/ (not the library itself): init()
 * builds the header from initCardHeader(), then initCard(), then the rows from initChildren();
 * CardViewNative shows them, each row inflated from getChildLayoutId() and filled by
 * setupChildView.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
   private CardHeader header;
   private List<ListObject> rows;
   private boolean useEmptyView = true;

   public CardWithList(Context context) {
      super(context);
   }

   protected abstract CardHeader initCardHeader();

   protected abstract void initCard();

   protected abstract List<ListObject> initChildren();

   public abstract View setupChildView(ListObject listObject, View view);

   public abstract int getChildLayoutId();

   public void init() {
      this.header = initCardHeader();
      initCard();
      this.rows = initChildren();
   }

   /** Whether the card would show an empty view for no rows; kept as the card's setting. */
   protected void setUseEmptyView(boolean useEmptyView) {
      // This stub only stores the setting and never shows an empty view, whereas the library's
      // card shows one for an empty list while the setting is on.
      this.useEmptyView = useEmptyView;
   }

   public CardHeader getHeader() {
      return this.header;
   }

   public List<ListObject> getRows() {
      return this.rows;
   }

   /** A row of the list. */
   public interface ListObject {
      OnItemClickListener getOnItemClickListener();
   }

   /** Tap listener of a row. */
   public interface OnItemClickListener {
      void onItemClick(ListObject listObject);
   }

   /** Base of the rows: keeps the tap listener set with setOnItemClickListener. */
   public static class DefaultListObject implements ListObject {
      private OnItemClickListener listener;

      /**
       * The parent card is ignored here, whereas the library's row keeps it.
       */
      public DefaultListObject(Card parentCard) {
      }

      public void setOnItemClickListener(OnItemClickListener listener) {
         this.listener = listener;
      }

      public OnItemClickListener getOnItemClickListener() {
         return this.listener;
      }
   }
}
