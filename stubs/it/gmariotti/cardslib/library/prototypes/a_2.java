/*
 * Stand-in for the card library's card with a list, in stubs/ (not the library itself): w()
 * builds the header from a(), then b(), then the rows from c(); CardViewNative shows them, each
 * row inflated from d() and filled by a(c_2, View).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
   private i header;
   private List<c_2> rows;
   private boolean useEmptyView = true;

   public a_2(Context context) {
      super(context);
   }

   protected abstract i a();

   protected abstract void b();

   protected abstract List<c_2> c();

   public abstract View a(c_2 listObject, View view);

   public abstract int d();

   public void w() {
      this.header = a();
      b();
      this.rows = c();
   }

   /** Whether the card would show an empty view for no rows; kept as the card's setting. */
   protected void a(boolean useEmptyView) {
      this.useEmptyView = useEmptyView;
   }

   public i getHeader() {
      return this.header;
   }

   public List<c_2> getRows() {
      return this.rows;
   }

   /** A row of the list. */
   public interface c_2 {
      d_2 getOnItemClickListener();
   }

   /** Tap listener of a row. */
   public interface d_2 {
      void a(c_2 listObject);
   }

   /** Base of the rows: keeps the tap listener set with a(d_2). */
   public static class a_3 implements c_2 {
      private d_2 listener;

      public a_3(b_2 parentCard) {
      }

      public void a(d_2 listener) {
         this.listener = listener;
      }

      public d_2 getOnItemClickListener() {
         return this.listener;
      }
   }
}
