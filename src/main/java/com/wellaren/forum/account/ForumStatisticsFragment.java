/*
 * Shows one forum module's statistics as a themed card list. onActivityCreated reads the module
 * id, hides both the card and the empty view, and starts a LoadStatisticsTask. The task loads the
 * module config if it has none, then fetches the statistics. onPostExecute turns each non-null
 * counter into a StatisticsItem and puts the rows into a StatisticsCard, or shows the empty view
 * instead. The refresh menu item and a result for request code 111 both start a new load, and
 * every layout and colour choice depends on whether PrimaryBgColor is "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.model.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.ForumService.ServiceResult;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * Set from the "ARG_MODULE_ID" argument in onActivityCreated; the background task uses it both
	 * for the config load and for the statistics request.
	 */
	protected long moduleId;
	private ForumModule module;
	protected ApplicationContext appContext;

	/**
	 * Holds the most recent load; the refresh handler reads its status so it does not start a
	 * second load while one is still running.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The application object must be an ApplicationContext, or this cast throws and the
		// fragment cannot be created.
		appContext = ((ApplicationContext) getActivity().getApplicationContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Exact, case-sensitive match: any value other than "DARK" selects the light layout, and
		// PrimaryBgColor must be non-null.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			view = inflater.inflate(R.layout.forum_statistics_light, null);

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments bundle; getArguments() returning null
		// would throw here.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		module = appContext.forumService.getModule(moduleId);
		// Views are found through the activity rather than the fragment view, so these ids must be
		// unique in the activity. Both stay hidden until the first load completes, so neither old
		// content nor the empty message shows while loading.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Set icon for refresh
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// parseColor throws on a malformed colour string; the catch then leaves the icon
			// defined in the menu XML. A white contrast colour means the action bar is dark, so
			// the white icon is used.
			int color = Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor);
			int contrastColor = ColorUtils.getContrastColor(color);
			if (contrastColor == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Starts a load only when none exists or the last one has finished, so repeated
				// taps during a load do not stack tasks. The method still returns the superclass
				// result for this item.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
					loadTask = new LoadStatisticsTask();
					loadTask.execute(new Void[0]);
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Reloads for request code 111 whatever the resultCode, and without checking whether a
		// load is already running.
		case 111:
			loadTask = new LoadStatisticsTask();
			loadTask.execute(new Void[0]);
			break;
		default:
			break;
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			// Returns null when loadStatistics catches an exception; onPostExecute treats null as
			// a failure.
			return loadStatistics();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null if the view is already gone; the resulting exception is
				// logged so the load still goes ahead.
				ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
				pb.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected final void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

			// don't proceed if fragment isn't attached
			if (!isAdded()) {
				// getString and getActivity need an attached fragment, so a result that arrives
				// after detaching is dropped.
				return;
			}

			// A null result, success == false and null data all lead to the empty view; a toast
			// appears only when the result carries a non-empty message.
			if ((serviceResult == null || serviceResult.success == false) || (serviceResult.data == null)) {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if ((serviceResult != null) && (serviceResult.message != null) && (serviceResult.message.length() > 0)) {
					Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
				}
			} else {
				// A default DecimalFormat groups digits by the device locale, e.g. 1234567 becomes
				// "1,234,567" in an English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticsItem> items = new ArrayList<StatisticsItem>();
				// Every counter is optional. Null counters are skipped, so rows keep the order
				// threads, posts, members, active, online, guests with the gaps closed.
				if (serviceResult.data.totalThreads != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_threads);
					item.value = formatter.format(serviceResult.data.totalThreads);
					items.add(item);
				}
				if (serviceResult.data.totalPosts != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_posts);
					item.value = formatter.format(serviceResult.data.totalPosts);
					items.add(item);
				}
				if (serviceResult.data.totalMembers != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_members);
					item.value = formatter.format(serviceResult.data.totalMembers);
					items.add(item);
				}
				if (serviceResult.data.activeMembers != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.active_members);
					item.value = formatter.format(serviceResult.data.activeMembers);
					items.add(item);
				}
				if (serviceResult.data.totalOnline != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_online);
					item.value = formatter.format(serviceResult.data.totalOnline);
					items.add(item);
				}
				if (serviceResult.data.guestOnline != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.guest_online);
					item.value = formatter.format(serviceResult.data.guestOnline);
					items.add(item);
				}

				// If all six counters are null, the result looks the same as a failed load: only
				// the empty view shows.
				if (items.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					// initChildren() iterates items without a null check, so items must be set before the
					// rows are built.
					card.items = items;
					card.init();

					// The first load attaches the card; later loads swap it out so the view shows
					// the new rows.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.replaceCard(card);
					}

					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			try {
				View v = getView();
				if (v != null) {
					ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress);
					// The progress bar fades out first, and ProgressHideListener hides it only
					// when the fade ends.
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new ProgressHideListener(pb));
					pb.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;

			try {
				// The config is loaded lazily before the first statistics request. If module is
				// null, the exception is caught and logged and a null result is returned.
				if (module.config == null) {
					appContext.forumService.loadConfig(moduleId);
				}
				result = appContext.forumService.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;
		}
	}

	/**
	 * Hides the bar at animation end because the fade alone would not keep it hidden once the
	 * animation is over.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {

			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	public final class StatisticsCard extends CardWithList {
		List<StatisticsItem> items;

		/**
		 * Rebuilt from items each time initChildren runs, so it always matches the items list set
		 * before init().
		 */
		private List<ListObject> cards;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// Add Header
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = getString(R.string.statistics);

			return header;

		}

		@Override
		protected final void initCard() {
			// The card's own empty view is turned off because the fragment's emptyView handles the
			// no-data case.
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			cards = new ArrayList<ListObject>();

			for (StatisticsItem item : items) {
				StatisticsRow card = new StatisticsRow(this);
				card.label = item.label;
				card.value = item.value;
				card.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cards.add(card);
			}

			return cards;
		}

		@Override
		public final View setupChildView(ListObject card, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) card;
			labelView.setText(row.label);
			// Values longer than 20 characters are cut to 19 plus "...", e.g. 25 characters become
			// 22. A value of exactly 20 is shown whole, and tapping a row shows the full value.
			if (row.value.length() > 20)
				valueView.setText(row.value.substring(0, 19) + "...");
			else
				valueView.setText(row.value);

			iconView.setImageResource(row.iconRes);
			
			// Every row icon gets the same translucent blue tint (alpha 200), whichever theme is
			// active.
			int color = Color.argb(200, 60, 178, 239);
			iconView.setColorFilter(color);

			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}

		public final class StatisticsRow extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card parentCard) {
				super(parentCard);
				
				// The toast shows the untruncated value, the only way to read long values that
				// setupChildView shortened.
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject card) {
						StatisticsRow statisticsRow = (StatisticsRow) card;
							Toast.makeText(appContext, statisticsRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public final class StatisticsHeaderCard extends CardHeader {
			/**
			 * initCardHeader sets only the title, so this stays null and setupInnerViewElements
			 * hides the icon view.
			 */
			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {

					// Set Icon
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								// Reuses the drawee's existing controller and disables
								// tap-to-retry; a bad URL or builder failure is logged and leaves
								// the icon as it was.
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(icon.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					// Set Title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(this.mTitle);

						// Uses the same exact "DARK" check as the layouts, so the title colour
						// always matches the inflated theme.
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}

		}

	}

}
