/*
 * Robolectric tests of the forum statistics screen. Each test opens ForumStatisticsActivity for
 * module 1 and then changes the inherited forumData or stops the forum. It then checks the
 * statistics card's texts, the empty view's visibility and the toasts shown. open, card and
 * assertEmptyView are shared by the tests, and item builds rows for a StatisticsCard filled by
 * hand.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.guide.pokemon.go.greenmind.R;
import com.wellaren.ForumAppTest;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumAppTest {
   /**
    * Opens the screen for module 1, the id the first test looks up with getModule(1). settle()
    * runs after setup(), so assertions come after whatever the screen started while opening.
    */
   private AppCompatActivity open() throws InterruptedException {
      Intent intent = new Intent(this.app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
      AppCompatActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
      settle();
      return activity;
   }

   /**
    * The texts come in order: the header title, then each row's label followed by its value, as
    * the expected lists show.
    */
   private static List<String> card(AppCompatActivity activity) {
      return texts(activity.findViewById(R.id.card_statistics_stats));
   }

   /**
    * With no statistics, the card is GONE, not merely invisible, and the empty view is VISIBLE.
    */
   private static void assertEmptyView(AppCompatActivity activity) {
      assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
      assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
   }

   private static StatisticsItem item(String label, String value) {
      StatisticsItem item = new StatisticsItem();
      item.label = label;
      item.value = value;
      return item;
   }

   @Test
   public void openLoadsConfigThenShowsTheForumsCountsGrouped() throws Exception {
      // "carol," repeated 1000 times splits into 1000 authors, because split drops the trailing
      // empty piece. With the six posts of the default data, Posts reads 1,006, grouped by
      // thousands.
      this.forumData.setProperty("thread.4", "carol,".repeat(1000));
      AppCompatActivity activity = open();
      // Opening also loads the module's config, so it is non-null here.
      assertNotNull(this.app.forumService.getModule(1).config);
      assertEquals(Arrays.asList("Statistics", "Threads", "4", "Posts", "1,006", "Members", "3", "Active members", "3",
            "Online", "0"), card(activity));
      assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
   }

   @Test
   public void noStatisticsShowsEmptyViewAndTheForumsMessageIfAny() throws Exception {
      // An empty refusal message still leaves the empty view but shows no toast. The next open,
      // with a non-empty message, does toast it.
      this.forumData.setProperty("statistics.refused", "");
      assertEmptyView(open());
      assertEquals(0, ShadowToast.shownToastCount());
      this.forumData.setProperty("statistics.refused", "Members only");
      assertEmptyView(open());
      assertEquals("Members only", ShadowToast.getTextOfLatestToast());
      // With the forum stopped, the load fails outright. The count stays at 1, from the Members
      // only toast, so the failure adds no toast of its own.
      this.forum.stop();
      assertEmptyView(open());
      assertEquals(1, ShadowToast.shownToastCount());
   }

   @Test
   public void rowsToastTheirFullValueAndCutLongOnes() throws Exception {
      AppCompatActivity activity = open();
      // With the default data, the Posts value is 6, short enough to toast unchanged.
      tap(activity.findViewById(R.id.card_statistics_stats), "Posts");
      assertEquals("6", ShadowToast.getTextOfLatestToast());
      ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
      // StatisticsCard is an inner class, so it is built on the fragment found in
      // android.R.id.content.
      ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(this.app);
      statistics.items = Arrays.asList(item("Twenty", "12345678901234567890"), item("Long", "123456789012345678901"));
      // init() must run before setCard, because setCard reads the header and rows that init
      // builds.
      statistics.init();
      CardViewNative view = new CardViewNative(activity, null);
      view.setCard(statistics);
      // A 20-character value shows whole. The 21-character one shows as its first 19 characters
      // plus "...".
      assertEquals(Arrays.asList("Statistics", "Twenty", "12345678901234567890", "Long", "1234567890123456789..."), texts(view));
      // Tapping a cut row toasts the full 21-character value, not the shortened text.
      tap(view, "Long");
      assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void refreshReloadsButNotWhileALoadRuns() throws Exception {
      AppCompatActivity activity = open();
      this.forumData.setProperty("thread.4", "carol");
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      settle();
      // Index 2 is the Threads value, after the title and the Threads label.
      assertEquals("4", card(activity).get(2));
      Object[] loadTasks = refreshTwiceWhileALoadRuns(activity);
      // Refreshing twice while a load runs must reuse the running task rather than start a second
      // one.
      assertSame(loadTasks[0], loadTasks[1]);
   }
}
