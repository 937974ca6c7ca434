/*
 * Shows two cards for one forum module, an account card and a forum card, and sends taps on their
 * rows to other forum screens. onActivityCreated reads the module id, looks up the module's
 * session in the forum service, hides both cards and starts LoadAccountTask. That task's
 * background step loads the config and the user if they are missing. Its post step then builds
 * fresh AccountCardList and ForumStatsCardList objects from the session and shows them. Each row
 * holds an action string that its click listener maps to an activity start carrying the module id.
 * The options menu adds a search box that opens the search screen and a refresh entry that
 * restarts the load, while the theme value "DARK" picks layouts, colors and default avatars
 * throughout.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumModule;
import com.wellaren.fragment.AppFragment;
import com.wellaren.service.ForumService;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.guide.pokemon.go.greenmind.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the SearchView's query and close listener in onCreateOptionsMenu, so the
 * three listener methods below only fire once the menu exists.
 */
public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   /**
    * Module state for moduleId, fetched once in onActivityCreated. The card lists read its config,
    * user and flags each time they are built, and sign-out sets its user to null.
    */
   private ForumModule session;
   /**
    * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it, so a submit relies
    * on the menu having been created first.
    */
   protected MenuItem searchItem;
   private SearchView searchView;
   /**
    * Taken from the "ARG_MODULE_ID" argument and passed under the same key to every activity
    * started from this fragment.
    */
   protected long moduleId;
   protected ApplicationContext context;
   private CardViewNative accountCard;
   private CardViewNative forumCard;
   /**
    * The latest load. Refresh starts a new one only when this is null or FINISHED, but sign-out
    * and onActivityResult replace it without checking.
    */
   private ForumAccountFragment.LoadAccountTask loadTask;

   public ForumAccountFragment() {
      this.searchItem = null;
   }

   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Without this the fragment's onCreateOptionsMenu is not called and neither search nor
      // refresh appears.
      this.setHasOptionsMenu(true);
      // The cast needs the app's Application object to be an ApplicationContext. Its forumService,
      // credentialStore and metadataManager are used across this class and its inner classes.
      this.context = (ApplicationContext)this.getActivity().getApplicationContext();
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only the exact string "DARK" picks the dark layout; any other value gives the light one.
      // The same test repeats for row layouts, header title colors and default avatars.
      return (this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))?inflater.inflate(R.layout.forum_account_dark, null):inflater.inflate(R.layout.forum_account_light, null);
   }

   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The fragment must be created with arguments that hold this id, because getArguments()
      // returning null would throw here.
      this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
      this.session = this.context.forumService.getModule(this.moduleId);
      // Both cards are found through the activity, so the fragment's layout must already be
      // attached to it, which is true by onActivityCreated. They stay hidden until the first load
      // fills them.
      this.accountCard = (CardViewNative)this.getActivity().findViewById(R.id.card_account);
      this.accountCard.setVisibility(View.GONE);
      this.forumCard = (CardViewNative)this.getActivity().findViewById(R.id.card_forum);
      this.forumCard.setVisibility(View.GONE);
      // The first load. Its onPostExecute creates, fills and shows both cards.
      this.loadTask = new ForumAccountFragment.LoadAccountTask();
      this.loadTask.execute(new Void[0]);
   }

   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_browse_option_menu, menu);

      try {
         MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
         this.searchItem = menu.findItem(R.id.menu_search);
         // By operator precedence this reads (!guestSearch && !signedIn) || hostIsNotMain.
         // Example: guest search off and signed out inside MainActivity gives true, so search is
         // hidden. Guest search off but signed in inside MainActivity gives false, so search is
         // shown. Any host other than MainActivity hides it. The early return also skips the icon
         // tinting below for the refresh item.
         if(!this.session.isGuestSearchAllowed() && !this.session.isSignedIn() || !(this.getActivity() instanceof MainActivity)) {
            this.searchItem.setVisible(false);
            return;
         }

         this.searchItem.setVisible(true);
         // The menu's action view must be the support SearchView. Any other type makes the cast
         // throw, and the outer catch logs it.
         this.searchView = (SearchView)this.searchItem.getActionView();

         // Failures while setting up the SearchView are logged here, so the icon tinting below
         // still runs.
         try {
            this.searchView.setIconifiedByDefault(true);
            this.searchView.setQueryHint(this.getString(R.string.search_hint));
            // Without a search manager the view gets no searchable
            // info, but the listeners are still set.
            SearchManager manager = (SearchManager)this.context.getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo searchableInfo;
            if(manager != null) {
               // Uses the searchable configuration of the host activity's component.
               searchableInfo = manager.getSearchableInfo(this.getActivity().getComponentName());
               this.searchView.setSearchableInfo(searchableInfo);
            }

            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnCloseListener(this);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

         // white icons on a dark action bar, black icons otherwise
         if(ColorUtils.getContrastColor(Color.parseColor(this.context.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
            return;
         }

         refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
         this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
      } catch (Exception e) {
         ErrorLogger.log(e);
      }

   }

   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.menu_refresh:
         // only start a new load when no load is still running
         if(this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
            this.loadTask = new ForumAccountFragment.LoadAccountTask();
            this.loadTask.execute(new Void[0]);
         }
         break;
      default:
         break;
      }

      // Every item, refresh included, returns whatever the superclass returns.
      return super.onOptionsItemSelected(item);
   }

   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 111 triggers a reload, and it does so for any result code, including a
      // cancelled result. Other request codes are ignored here.
      if (requestCode == 111) {
          this.loadTask = new ForumAccountFragment.LoadAccountTask();
          this.loadTask.execute(new Void[0]);
      }

   }

   /**
    * Returning false keeps the SearchView's default close behaviour of clearing and iconifying the
    * box.
    */
   public final boolean onClose() {
      return false;
   }

   /**
    * Returning false leaves text changes to the SearchView's default handling; nothing filters as
    * the user types.
    */
   public final boolean onQueryTextChange(String newText) {
      return false;
   }

   public final boolean onQueryTextSubmit(String query) {
      // Sends the query and the module id to the search screen. Returning true tells the
      // SearchView the submit is handled, and collapsing the item closes the box afterwards.
      Intent intent = new Intent(this.context, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", this.moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      this.context.startActivity(intent);
      this.searchItem.collapseActionView();
      return true;
   }

   /**
    * Once the fade ends, sets the progress bar to GONE, so the faded bar no longer takes space or
    * shows in the layout.
    */
   final class FadeOutListener implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public FadeOutListener(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      public final void onAnimationEnd(Animation animation) {
         this.progressBar.setVisibility(View.GONE);
      }

      public final void onAnimationRepeat(Animation animation) {
      }

      public final void onAnimationStart(Animation animation) {
      }
   }

   /**
    * Forum card with a People row and a Statistics row. Its rows come from the session when init
    * runs, so LoadAccountTask builds a new instance on every load.
    */
   public final class ForumStatsCardList extends CardWithList {
      private List<CardWithList.ListObject> items;

      public ForumStatsCardList(Context context) {
         super(context);
      }

      protected final CardHeader initCardHeader() {
         // avatarUrl is never set here, so the header's setupInnerViewElements hides its icon for
         // this card.
         ForumAccountFragment.ForumStatsCardList.ForumStatsHeaderCard card = new ForumAccountFragment.ForumStatsCardList.ForumStatsHeaderCard(this.mContext);
         card.mTitle = ForumAccountFragment.this.getString(R.string.forum);
         return card;
      }

      protected final void initCard() {
         // No empty view is needed, because initChildren always adds at least the Statistics row.
         this.setUseEmptyView(false);
      }

      protected final List<CardWithList.ListObject> initChildren() {
         this.items = new ArrayList<>();
         ForumAccountFragment.ForumStatsCardList.ForumStatsItem item;
         // People appears only when config exists, people is not disabled, and either
         // config.peopleEnabled is "1" or the user is signed in. Example: config present, not
         // disabled, peopleEnabled "0", signed in gives a People row. The same state while signed
         // out gives none. A null config always gives none.
         if(ForumAccountFragment.this.session.config != null && !ForumAccountFragment.this.session.isPeopleDisabled() && (ForumAccountFragment.this.session.config.peopleEnabled != null && ForumAccountFragment.this.session.config.peopleEnabled.equals("1") || ForumAccountFragment.this.session.isSignedIn())) {
            item = new ForumAccountFragment.ForumStatsCardList.ForumStatsItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.people);
            item.action = "PEOPLE";
            item.iconRes = R.drawable.ic_group_grey600_48dp;
            this.items.add(item);
         }

         // Statistics is added in every case and always last, so the card has one or two rows.
         item = new ForumAccountFragment.ForumStatsCardList.ForumStatsItem(this);
         item.label = ForumAccountFragment.this.getString(R.string.statistics);
         item.action = "STATISTICS";
         item.iconRes = R.drawable.ic_view_list_grey600_18dp;
         this.items.add(item);
         return this.items;
      }

      /**
       * Binds a row by ids that both row layouts must define. initChildren never sets value, so
       * the value text is null and the value column shows no text.
       */
      public final View setupChildView(CardWithList.ListObject listObject, View inflate) {
         TextView labelTextView = (TextView)inflate.findViewById(R.id.row_label);
         TextView valueTextView = (TextView)inflate.findViewById(R.id.row_value);
         ImageView iconImageView = (ImageView)inflate.findViewById(R.id.icon);
         ForumAccountFragment.ForumStatsCardList.ForumStatsItem item = (ForumAccountFragment.ForumStatsCardList.ForumStatsItem)listObject;
         labelTextView.setText(item.label);
         valueTextView.setText(item.value);
         iconImageView.setImageResource(item.iconRes);
         // The same fixed tint is applied to every row icon, whichever theme is active.
         iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
         return inflate;
      }

      public final int getChildLayoutId() {
         // Dark or light row layout. Both must contain row_label, row_value and icon for
         // setupChildView.
         return ForumAccountFragment.this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      public final class ForumStatsHeaderCard extends CardHeader {
         public String avatarUrl;

         public ForumStatsHeaderCard(Context context) {
            // Uses the same header layout as AccountHeaderCard, which holds card_header_ico and
            // card_header_title.
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         public final void setupInnerViewElements(View view) {
            // The null checks let the layout leave out either the icon or the title without
            // failing.
            if(view != null) {
               SimpleDraweeView avatarImageView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
               if(avatarImageView != null) {
                  // An empty or null URL hides the icon, unlike AccountHeaderCard, which shows a
                  // default avatar.
                  if(TextUtils.isEmpty(this.avatarUrl)) {
                     avatarImageView.setVisibility(View.GONE);
                  } else {
                     try {
                        // Loads the avatar from the parsed URL with tap-to-retry off, passing the
                        // current controller so Fresco can reuse it. A failure is logged and the
                        // icon is left as it was.
                        avatarImageView.setController(Fresco.newDraweeControllerBuilder()
                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build()).setTapToRetryEnabled(false)
                                .setOldController(avatarImageView.getController()).build());
                     } catch (Exception e) {
                        ErrorLogger.log(e);
                     }
                  }
               }

               TextView textView = (TextView)view.findViewById(R.id.card_header_title);
               if(textView != null) {
                  textView.setText(this.mTitle);
                  if(ForumAccountFragment.this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                     textView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     textView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }

         }
      }

      /**
       * One row. The action string picks which screen opens on a tap, and each item built in
       * initChildren sets it.
       */
      public final class ForumStatsItem extends CardWithList.DefaultListObject {
         public String label;
         public String value;
         public int iconRes;
         public String action;

         public ForumStatsItem(Card parent) {
            super(parent);
            // The library passes the clicked ListObject, which is cast back to this type to read
            // its action. Actions other than STATISTICS and PEOPLE do nothing.
            this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
               public final void onItemClick(CardWithList.ListObject card) {
                  ForumAccountFragment.ForumStatsCardList.ForumStatsItem item = (ForumAccountFragment.ForumStatsCardList.ForumStatsItem)card;
                  Intent intent;
                  if(item.action.equals("STATISTICS")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumStatisticsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  } else if(item.action.equals("PEOPLE")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  }

               }
            });
         }
      }
   }

   /**
    * Account card whose rows depend on sign-in state and module flags. Like the forum card, a new
    * instance is built on each load so it reflects the current session.
    */
   public final class AccountCardList extends CardWithList {
      private List<CardWithList.ListObject> items;

      public AccountCardList(Context context) {
         super(context);
      }

      protected final CardHeader initCardHeader() {
         ForumAccountFragment.AccountCardList.AccountHeaderCard header = new ForumAccountFragment.AccountCardList.AccountHeaderCard(this.mContext);
         // The user name becomes the title only when signed in with a non-empty name, and only
         // then is avatarUrl set. Otherwise the title is the generic account string and the header
         // shows the theme's default avatar.
         if(ForumAccountFragment.this.session.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.session.user.userName)) {
            header.mTitle = ForumAccountFragment.this.session.user.userName;
            header.avatarUrl = ForumAccountFragment.this.session.user.avatarUrl;
         } else {
            header.mTitle = ForumAccountFragment.this.getString(R.string.account);
         }

         return header;
      }

      protected final void initCard() {
         // Never empty: signed out always yields Sign in, and signed in always yields Profile and
         // Sign out.
         this.setUseEmptyView(false);
      }

      /**
       * Order when signed out: Sign in, then Sign up if allowed. Order when signed in: Messages
       * and Conversations, each only if enabled, then Profile, then Sign out. Example: signed in
       * with messages on and conversations off gives Messages, Profile, Sign out.
       */
      protected final List<CardWithList.ListObject> initChildren() {
         this.items = new ArrayList<>();
         ForumAccountFragment.AccountCardList.AccountItem item;
         if(!ForumAccountFragment.this.session.isSignedIn()) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.sign_in);
            item.action = "SIGNIN";
            item.iconRes = R.drawable.ic_person_grey600_18dp;
            this.items.add(item);
         }

         // Sign up needs a signed-out user, a loaded config and signUpEnabled exactly "1". A
         // missing config hides it.
         if(!ForumAccountFragment.this.session.isSignedIn() && ForumAccountFragment.this.session.config != null && ForumAccountFragment.this.session.config.signUpEnabled != null && ForumAccountFragment.this.session.config.signUpEnabled.equals("1")) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.sign_up);
            item.action = "SIGNUP";
            item.iconRes = R.drawable.ic_person_grey600_18dp;
            this.items.add(item);
         }

         if(ForumAccountFragment.this.session.isSignedIn() && ForumAccountFragment.this.session.isMessageEnabled()) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.messages);
            item.action = "MESSAGE";
            item.iconRes = R.drawable.ic_message_grey600_18dp;
            this.items.add(item);
         }

         if(ForumAccountFragment.this.session.isSignedIn() && ForumAccountFragment.this.session.isConversationEnabled()) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.conversations);
            item.action = "CONVERSATION";
            item.iconRes = R.drawable.ic_message_grey600_18dp;
            this.items.add(item);
         }

         if(ForumAccountFragment.this.session.isSignedIn()) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.profile);
            item.action = "PROFILE";
            item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
            this.items.add(item);
         }

         if(ForumAccountFragment.this.session.isSignedIn()) {
            item = new ForumAccountFragment.AccountCardList.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.sign_out);
            item.action = "SIGNOUT";
            item.iconRes = R.drawable.ic_person_grey600_18dp;
            this.items.add(item);
         }
         return this.items;
      }

      /**
       * Same row binding as ForumStatsCardList. value is left unset, so only label and icon show.
       */
      public final View setupChildView(CardWithList.ListObject listObject, View inflate) {
         TextView labelTextView = (TextView)inflate.findViewById(R.id.row_label);
         TextView valueTextView = (TextView)inflate.findViewById(R.id.row_value);
         ImageView iconImageView = (ImageView)inflate.findViewById(R.id.icon);
         ForumAccountFragment.AccountCardList.AccountItem item = (ForumAccountFragment.AccountCardList.AccountItem)listObject;
         labelTextView.setText(item.label);
         valueTextView.setText(item.value);
         iconImageView.setImageResource(item.iconRes);
         iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
         return inflate;
      }

      public final int getChildLayoutId() {
         return ForumAccountFragment.this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      public final class AccountHeaderCard extends CardHeader {
         public String avatarUrl;

         public AccountHeaderCard(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         /**
          * Differs from ForumStatsHeaderCard: an empty avatarUrl loads a bundled default avatar
          * chosen by theme instead of hiding the icon.
          */
         public final void setupInnerViewElements(View view) {
            if(view != null) {
               SimpleDraweeView avatarImageView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
               if(avatarImageView != null) {
                  try {
                     if(TextUtils.isEmpty(this.avatarUrl)) {
                        // no avatar: show the theme's default one
                        if(ForumAccountFragment.this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                           avatarImageView.setController(Fresco.newDraweeControllerBuilder()
                                   .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                   .build()).setTapToRetryEnabled(false).setOldController(avatarImageView.getController()).build());
                        } else {
                           avatarImageView.setController(Fresco.newDraweeControllerBuilder()
                                   .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                   .build()).setTapToRetryEnabled(false).setOldController(avatarImageView.getController()).build());
                        }
                     } else {
                        // Remote avatar from the user's URL, with tap-to-retry off and the old
                        // controller passed for reuse. Parse or load-setup failures are caught and
                        // logged below.
                        avatarImageView.setController(Fresco.newDraweeControllerBuilder()
                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build()).setTapToRetryEnabled(false)
                                .setOldController(avatarImageView.getController()).build());
                     }
                  } catch (Exception e) {
                     ErrorLogger.log(e);
                  }
               }

               TextView textView = (TextView)view.findViewById(R.id.card_header_title);
               if(textView != null) {
                  textView.setText(this.mTitle);
                  if(ForumAccountFragment.this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                     textView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     textView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }

         }
      }

      public final class AccountItem extends CardWithList.DefaultListObject {
         public String label;
         public String value;
         public int iconRes;
         public String action;

         public AccountItem(Card parent) {
            super(parent);
            // Maps the tapped row's action string to a screen. Each branch passes the module id.
            this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
               public final void onItemClick(CardWithList.ListObject card) {
                  ForumAccountFragment.AccountCardList.AccountItem item = (ForumAccountFragment.AccountCardList.AccountItem)card;
                  final Intent intent;
                  if(item.action.equals("MESSAGE")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumMessageActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  } else if(item.action.equals("CONVERSATION")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumConversationActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  } else if(item.action.equals("SETTINGS")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumSettingsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  } else if(item.action.equals("PEOPLE")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.context.startActivity(intent);
                  } else if(item.action.equals("PROFILE")) {
                     // Sign-in is checked again at tap time, because the list was built earlier
                     // and the session can change before the tap, while this branch reads
                     // session.user.
                     if(ForumAccountFragment.this.session.isSignedIn()) {
                        intent = new Intent(ForumAccountFragment.this.context, ForumProfileActivity.class);
                        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                        intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.session.user.userName);
                        intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.session.user.userId);
                        ForumAccountFragment.this.context.startActivity(intent);
                     }
                  } else if(item.action.equals("SIGNIN")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumSignInActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     // Started through the activity, so the result for request code 3 goes to the
                     // host activity's onActivityResult. Sign up below does the same with code 7.
                     ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                  } else if(item.action.equals("SIGNUP")) {
                     intent = new Intent(ForumAccountFragment.this.context, ForumSignUpActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                  } else if(item.action.equals("SIGNOUT")) {
                     (new AlertDialog.Builder(ForumAccountFragment.this.getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           // The user and the stored name and password are cleared before any
                           // reload, so a reload that reads credentials from the store gets null
                           // values.
                           ForumAccountFragment.this.session.user = null;
                           ForumAccountFragment.this.context.credentialStore.setUserName(ForumAccountFragment.this.session, null);
                           ForumAccountFragment.this.context.credentialStore.setPassword(ForumAccountFragment.this.session, null);
                           // SignOutTask is an inner class of AccountCardList, so it is created
                           // through this card-list instance.
                           ForumAccountFragment.AccountCardList.this.new SignOutTask().execute(new Void[0]);
                           // Inside MainActivity the activity's refresh handles the update. In any
                           // other host the fragment starts its own LoadAccountTask to rebuild the
                           // cards.
                           if(ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                              ((MainActivity)ForumAccountFragment.this.getActivity()).refresh();
                           } else {
                              ForumAccountFragment.this.loadTask = ForumAccountFragment.this.new LoadAccountTask();
                              ForumAccountFragment.this.loadTask.execute(new Void[0]);
                           }
                        }
                     }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                  }
               }
            });
         }
      }

      /**
       * Runs the forum service sign-out for this module and then clears the service's held user
       * name and password.
       */
      private final class SignOutTask extends BackgroundTask {
         private boolean signOutResult;

         protected final void onPostExecute(Object result) {
            try {
               ForumAccountFragment.this.isAdded();
            } catch (Exception e) {
               ErrorLogger.log(e);
            }

         }

         protected final Object doInBackground() {
            // The service fields are cleared only after signOut has returned, so they stay set for
            // the whole call.
            this.signOutResult = ForumAccountFragment.this.context.forumService.signOut(ForumAccountFragment.this.moduleId);
            // drop the stored credentials of the service
            ForumService service = ForumAccountFragment.this.context.forumService;
            service.userName = null;
            service.password = null;
            return null;
         }

         protected final void onCancelled() {
         }

         protected final void onPreExecute() {
         }
      }
   }

   /**
    * Loads missing module config and user in doInBackground, then rebuilds and shows both cards in
    * onPostExecute and fades out the progress bar.
    */
   private final class LoadAccountTask extends BackgroundTask {
      private LoadAccountTask() {
      }

      protected final void onPostExecute(Object result) {
         // Skips all view work if the fragment is no longer attached, since getString, getActivity
         // and getView would fail or return null.
         if(ForumAccountFragment.this.isAdded()) {
            ForumAccountFragment.AccountCardList accCardList = ForumAccountFragment.this.new AccountCardList(ForumAccountFragment.this.context);
            accCardList.init();
            // The first load attaches the card with setCard. Later loads swap it with replaceCard.
            if(ForumAccountFragment.this.accountCard.getCard() == null) {
               ForumAccountFragment.this.accountCard.setCard(accCardList);
            } else {
               ForumAccountFragment.this.accountCard.replaceCard(accCardList);
            }

            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
            // Built after the load so its initChildren sees any config or user just loaded.
            ForumAccountFragment.ForumStatsCardList statsList = ForumAccountFragment.this.new ForumStatsCardList(ForumAccountFragment.this.context);
            statsList.init();
            if(ForumAccountFragment.this.forumCard.getCard() == null) {
               ForumAccountFragment.this.forumCard.setCard(statsList);
            } else {
               ForumAccountFragment.this.forumCard.replaceCard(statsList);
            }

            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

            try {
               // Fades the progress bar out rather than hiding it at once. FadeOutListener sets it
               // to GONE when the animation ends.
               if(ForumAccountFragment.this.getView() != null) {
                  ProgressBar progressBar = (ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress);
                  Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                  animation.setAnimationListener(ForumAccountFragment.this.new FadeOutListener(progressBar));
                  progressBar.startAnimation(animation);
               }
            } catch (Exception e) {
               ErrorLogger.log(e);
            }
         }

      }

      protected final Object doInBackground() {
         // Returns the Boolean from loadData; true means every needed load step finished without
         // an exception.
         return this.loadData();
      }

      protected final void onCancelled() {
      }

      /**
       * Loads only what is missing. Example: config present and user null, with no credentials in
       * the service, reads the name and password from the store, hands them to the service, then
       * loads the user. Any exception is logged, skips the remaining steps and yields false.
       */
      private Boolean loadData() {
         boolean result = false;
         try {
            if (session.config == null) {
               context.forumService.loadConfig(moduleId);
            }

            if (session.user == null) {
               // Credentials the service already holds are kept and not overwritten from the
               // store.
               if (!context.forumService.hasCredentials()) {
                  String userName = context.credentialStore.getUserName(session);
                  String password = context.credentialStore.getPassword(session);
                  context.forumService.setCredentials(userName, password);
               }

               context.forumService.loadUser(moduleId);
            }

            result = true;
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

         return result;
      }

      /**
       * Shows the progress bar before loading. If the view is gone, the resulting exception is
       * logged and the load still runs.
       */
      protected final void onPreExecute() {
         try {
            ((ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

      }
   }

}
