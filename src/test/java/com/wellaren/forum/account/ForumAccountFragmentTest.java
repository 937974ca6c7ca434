/*
 * Tests the forum account fragment as hosted by MainActivity against the test forum server. It
 * checks which rows the account and forum cards show for the stored user, the forum's config and
 * the app settings, and what each row starts. It also covers sign-in, sign-out, search, refresh
 * and themed colours. State is set through the credential store, the module object, the metadata
 * and the server's data before startMain, which waits for the load. After a change to the forum
 * data, module().config is cleared so that the next start fetches the config again.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.guide.pokemon.go.greenmind.R;
import com.wellaren.ForumAppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.model.ForumModule;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumAccountFragmentTest extends ForumAppTest {
   private ForumModule module() {
      return this.app.forumService.getModule(1);
   }

   /**
    * Writes straight to the credential store, as an accepted sign-in would, so that the next load
    * signs this user in.
    */
   private void storeUser(String userName, String password) {
      this.app.credentialStore.setUserName(module(), userName);
      this.app.credentialStore.setPassword(module(), password);
   }

   private static List<String> card(Activity activity, int id) {
      return texts(activity.findViewById(id));
   }

   private static MenuItem menuItem(Activity activity, int id) {
      // Looks up the item in the Toolbar that AppCompat uses as the action bar.
      return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
   }

   private Intent nextStarted() {
      // Consumes the next intent the application recorded as started, so successive calls return
      // each start once, in order.
      return shadowOf(this.app).getNextStartedActivity();
   }

   /** Taps "Sign in", types into the sign-in screen and taps its button; returns that screen. */
   private Activity signIn(MainActivity main, String userName, String password) throws InterruptedException {
      tap(main.findViewById(R.id.card_account), "Sign in");
      // The request intent carries the request code, so handing it back through receiveResult
      // reaches MainActivity.onActivityResult with code 3.
      Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
      Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request).setup().get();
      ((TextView) signIn.findViewById(R.id.user_name)).setText(userName);
      ((TextView) signIn.findViewById(R.id.password)).setText(password);
      tap(signIn.findViewById(R.id.sign_in), "Sign in");
      // Only an accepted sign-in finishes the screen; a refused one leaves the main screen
      // untouched.
      if (signIn.isFinishing()) {
         shadowOf(main).receiveResult(request, shadowOf(signIn).getResultCode(), null);
         // Waits for the reload that MainActivity.refresh starts.
         settle();
      }
      return signIn;
   }

   @Test
   public void openLoadsConfigAndStoredUserThenShowsCards() throws Exception {
      storeUser("alice", "wonderland");
      MainActivity main = startMain();
      // The config comes from the forum data, where sign-up is on unless a test turns it off.
      assertEquals("1", module().config.signUpEnabled);
      // A signed-in card starts with the user name in place of Account, and it has no
      // Conversations row because the forum data leaves conversations off.
      assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), card(main, R.id.card_account));
      assertEquals(View.VISIBLE, main.findViewById(R.id.card_forum).getVisibility());
      assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
   }

   @Test
   public void layoutsFollowTheThemeSetting() throws Exception {
      TextView row = find(startMain().findViewById(R.id.card_account), "Sign in");
      assertEquals(0xFF212121, row.getCurrentTextColor());
      // Set before a second startMain so that the new screen is built under the dark setting; the
      // account title also turns white.
      this.app.metadataManager.metadata.PrimaryBgColor = "DARK";
      MainActivity main = startMain();
      assertEquals(0xFFFFFFFF, find(main.findViewById(R.id.card_account), "Sign in").getCurrentTextColor());
      assertEquals(0xFFFFFFFF, find(main.findViewById(R.id.card_account), "Account").getCurrentTextColor());
   }

   @Test
   public void signedOutCardOffersSignUpOnlyWhenTheForumEnablesIt() throws Exception {
      assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(startMain(), R.id.card_account));
      // Clears the config that the first start loaded, so the second start fetches it with sign-up
      // turned off.
      module().config = null;
      this.forumData.setProperty("config.signUpEnabled", "0");
      assertEquals(Arrays.asList("Account", "Sign in"), card(startMain(), R.id.card_account));
   }

   @Test
   public void signInWithRightPasswordStoresItAndTitlesTheCard() throws Exception {
      // Set before the first start, when no config has been loaded yet, so nothing needs clearing.
      this.forumData.setProperty("config.conversationEnabled", "1");
      MainActivity main = startMain();
      signIn(main, "bob", "builder");
      // After the result comes back, the reloaded card shows the new user and, with conversations
      // enabled, a Conversations row.
      assertEquals(Arrays.asList("bob", "Messages", "Conversations", "Profile", "Sign out"), card(main, R.id.card_account));
      assertEquals("builder", this.app.credentialStore.getPassword(module()));
   }

   @Test
   public void signInWithWrongPasswordStaysSignedOut() throws Exception {
      MainActivity main = startMain();
      Activity signIn = signIn(main, "bob", "wrong");
      // A refused sign-in keeps the screen open with a toast, clears the service credentials and
      // stores nothing.
      assertFalse(signIn.isFinishing());
      assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
      assertFalse(module().isSignedIn());
      assertFalse(this.app.forumService.hasCredentials());
      assertNull(this.app.credentialStore.getUserName(module()));
   }

   @Test
   public void rowsOpenTheirScreensWithTheModule() throws Exception {
      MainActivity main = startMain();
      tap(main.findViewById(R.id.card_account), "Sign up");
      // Sign up is started for a result with request code 7, which MainActivity.onActivityResult
      // answers with a refresh.
      assertEquals(7, shadowOf(main).getNextStartedActivityForResult().requestCode);
      this.forumData.setProperty("config.conversationEnabled", "1");
      module().config = null;
      storeUser("carol", "songbird");
      // Reloads with the stored user and a fresh config that enables conversations, so all five
      // rows exist.
      main.refresh();
      settle();
      Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class,
            ForumPeopleActivity.class, ForumStatisticsActivity.class};
      String[] rows = {"Messages", "Conversations", "Profile", "People", "Statistics"};
      Intent intent = null;
      for (int i = 0; i < rows.length; i++) {
         // The first three rows are on the account card; People and Statistics are on the forum
         // card.
         tap(main.findViewById(i < 3 ? R.id.card_account : R.id.card_forum), rows[i]);
         intent = nextStarted();
         assertEquals(screens[i].getName(), intent.getComponent().getClassName());
         assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
         if (i == 2) {
            // Profile also carries the signed-in user's name and the id the forum returned.
            assertEquals("carol", intent.getStringExtra("ARG_USER_NAME"));
            assertEquals("3", intent.getStringExtra("ARG_USER_ID"));
         }
      }
   }

   @Test
   public void signOutAsksThenClearsTheUserAndEndsTheForumSession() throws Exception {
      storeUser("alice", "wonderland");
      MainActivity main = startMain();
      tap(main.findViewById(R.id.card_account), "Sign out");
      AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
      // Cancelling the prompt leaves the user signed in.
      prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      settle();
      assertEquals("alice", card(main, R.id.card_account).get(0));
      // getStatistics is called straight from the test thread to read the server's own count.
      assertEquals(1L, (long) this.app.forumService.getStatistics(1).data.totalOnline);
      tap(main.findViewById(R.id.card_account), "Sign out");
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      settle();
      assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(main, R.id.card_account));
      assertNull(this.app.credentialStore.getUserName(module()));
      // The drop from 1 to 0 shows that the forum session was ended, not just the local user
      // cleared.
      assertEquals(0L, (long) this.app.forumService.getStatistics(1).data.totalOnline);
      // in another host activity the fragment reloads its own cards
      storeUser("alice", "wonderland");
      AppCompatActivity host = Robolectric.buildActivity(ForumSettingsActivity.class).setup().get();
      ForumAccountFragment fragment = new ForumAccountFragment();
      fragment.setArguments(main.getSupportFragmentManager().findFragmentById(android.R.id.content).getArguments());
      // commitNow attaches the fragment at once, so the settle below waits for its load.
      host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
      settle();
      tap(host.findViewById(R.id.card_account), "Sign out");
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      settle();
      assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(host, R.id.card_account));
      assertNull(this.app.credentialStore.getUserName(module()));
   }

   @Test
   public void forumCardListsPeopleByConfigSettingAndUser() throws Exception {
      assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(startMain(), R.id.card_forum));
      module().config = null;
      // With people turned off in the config, a guest sees no People row.
      this.forumData.setProperty("config.peopleEnabled", "0");
      assertEquals(Arrays.asList("Forum", "Statistics"), card(startMain(), R.id.card_forum));
      storeUser("alice", "wonderland");
      // A signed-in user sees People even though the config still says 0.
      assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(startMain(), R.id.card_forum));
      // The app setting overrides both and hides People from the signed-in user too.
      module().peopleDisabled = true;
      assertEquals(Arrays.asList("Forum", "Statistics"), card(startMain(), R.id.card_forum));
   }

   @Test
   public void forumCardWithoutConfigListsOnlyStatistics() throws Exception {
      // With the server stopped the config cannot load, so the cards show only the rows that need
      // no config.
      this.forum.stop();
      MainActivity main = startMain();
      assertEquals(Arrays.asList("Forum", "Statistics"), card(main, R.id.card_forum));
      assertEquals(Arrays.asList("Account", "Sign in"), card(main, R.id.card_account));
   }

   @Test
   public void searchOpensSearchScreenWithQueryAndCollapses() throws Exception {
      MainActivity main = startMain();
      MenuItem search = menuItem(main, R.id.menu_search);
      assertTrue(search.isVisible());
      assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
      assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menuItem(main, R.id.menu_refresh).getIcon()).getCreatedFromResId());
      // Expanding the item and submitting dragons starts the search screen with the query and the
      // module id, and then the item collapses.
      search.expandActionView();
      ((SearchView) search.getActionView()).setQuery("dragons", true);
      Intent intent = nextStarted();
      assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals("dragons", intent.getStringExtra("ARG_SEARCH_QUERY"));
      assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
      assertFalse(search.isActionViewExpanded());
   }

   @Test
   public void searchShowsForGuestsWhenAllowedOrForUsersAndIconsContrastTheBar() throws Exception {
      // Guests see search only when the forum allows guest search.
      this.forumData.setProperty("config.guestSearchAllowed", "0");
      assertFalse(menuItem(startMain(), R.id.menu_search).isVisible());
      storeUser("alice", "wonderland");
      // #FFEB3B has a brightness of 220, which is at least 128, so the icons switch to their black
      // variants.
      this.app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
      MainActivity main = startMain();
      // Once signed in, the user sees search even though guest search is off.
      assertTrue(menuItem(main, R.id.menu_search).isVisible());
      assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menuItem(main, R.id.menu_search).getIcon()).getCreatedFromResId());
      assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(main, R.id.menu_refresh).getIcon()).getCreatedFromResId());
   }

   @Test
   public void refreshAndResult111ReloadTheCardsButNotWhileALoadRuns() throws Exception {
      MainActivity main = startMain();
      storeUser("alice", "wonderland");
      // Code 111 is delivered straight to the fragment, and it reloads the cards, picking up the
      // user stored after the first load.
      main.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
      settle();
      assertEquals("alice", card(main, R.id.card_account).get(0));
      // With the user cleared and credentials set straight on the service, the refresh signs in
      // with those credentials rather than the stored ones.
      module().user = null;
      this.app.forumService.setCredentials("bob", "builder");
      shadowOf(main).clickMenuItem(R.id.menu_refresh);
      settle();
      assertEquals("bob", card(main, R.id.card_account).get(0));
      Object[] loadTasks = refreshTwiceWhileALoadRuns(main);
      // The same task object after both taps means the second refresh started no new load while
      // the first one ran.
      assertSame(loadTasks[0], loadTasks[1]);
   }
}
