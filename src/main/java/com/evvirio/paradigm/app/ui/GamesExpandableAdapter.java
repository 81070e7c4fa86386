/*
 * Backs an expandable list in which each group is a league and its children are that league's
 * games, read from a map keyed by league id. The constructor loads the saved user settings, marks
 * leagues as favorite or touched from them, and sorts without notifying. resortItems can be called
 * again later: it re-reads settings, puts favorites before the other leagues, and records where
 * each section starts so getGroupView can draw the section headers. When parentList is set, it
 * also expands or collapses groups and picks banner leagues. The saved prediction option decides
 * which probability columns both kinds of row show.
 */
package com.evvirio.paradigm.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.storage.ShortLeague;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Positions given to the list are indexes into leagues, which resortItems rebuilds. Any cached
 * index can therefore point at a different league after a resort.
 */
public class GamesExpandableAdapter extends
								   BaseExpandableListAdapter {
	private Context context;
	/**
	 * resortItems does the expand and collapse sync and the banner choice only while this is
	 * non-null, so it must be assigned before those effects are wanted.
	 */
	public ExpandableListView parentList;
	private ArrayList<ShortLeague> leagues;
	/**
	 * Maps a league id to its games. getChildrenCount and getChild read the list stored under the
	 * group's league id.
	 */
	private LinkedHashMap<Long, ArrayList<RemoteGame>> games;
	private UserSettings settings;
	/**
	 * Shown in the date field of every group header; starts empty until setDateStr is called.
	 */
	private String dateStr = "";
	
	private OnGameSelectedListener listener;
	
	/**
	 * Banner spacing in games. resortItems counts games across expanded leagues and flags a league
	 * whose games push the running total past a multiple of this value.
	 */
	public static final int DELTA_SMART_BANNER = 40;
	
	public interface OnGameSelectedListener
	{
		void onGameSelected(RemoteGame game);
	}
	/**
	 * Group indexes of the first favorite and the first non-favorite league after sorting, or -1
	 * when there is none. getGroupView uses them to place the two section headers.
	 */
	int first_fav_league_index = -1;
	int first_other_league_index = -1;
	public ShortLeague getLeagueByGroupIdx(int index) {
		return leagues.get(index);
	}
	
	public GamesExpandableAdapter(Context context, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> games_map,
								  OnGameSelectedListener listener) {
		this.context = context;
		this.leagues = leagues;
		this.games = games_map;
		// Settings are read before resortItems because the sort and both row views depend on the
		// prediction option and the favorite ids.
		settings = SharedPrefsHandler.getUserSettings(context);
		this.listener = listener;
		// Must run before the sort. It sets the favorite and touched flags that resortItems uses
		// to split the leagues.
		retrieveFavoritesForCurrentLeagues();
		resortItems(false);
	}
	
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	
	/**
	 * Ids come from league ids and match ids (getGroupId, getChildId), which lets the list keep
	 * expansion state across notifyDataSetChanged.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public int getGroupCount()
	{
		return leagues.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return games.get(leagues.get(groupPosition).id).size();
	}
	
	@Override
	public ShortLeague getGroup(int groupPosition)
	{
		return leagues.get(groupPosition);
	}
	
	@Override
	public RemoteGame getChild(int groupPosition, int childPosition)
	{
		return games.get(leagues.get(groupPosition).id).get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition)
	{
		return leagues.get(groupPosition).id;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return getChild(groupPosition, childPosition).match_id;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_exp_league, null);
		}
		TextView txt_1 = convertView.findViewById(R.id.txt_1);
		TextView txt_2 = convertView.findViewById(R.id.txt_2);
		TextView txt_3 = convertView.findViewById(R.id.txt_3);
		txt_1.setVisibility(View.VISIBLE);
		txt_2.setVisibility(View.VISIBLE);
		txt_3.setVisibility(View.VISIBLE);
		
		// Layout weight of the league name. It grows from 60 to 71 for the options that hide the
		// first column, so the name takes up the freed space.
		int weight = 60;
		switch (settings.prediction_option)
		{
			case UserSettings.PREDICTION_1X_X2_12:
				txt_1.setVisibility(View.VISIBLE);
				txt_1.setText("1X");
				txt_2.setText("12");
				txt_3.setText("X2");
				break;
			
			case UserSettings.PREDICTION_GG_NGG:
				txt_1.setVisibility(View.GONE);
				txt_2.setText("GG");
				txt_3.setText("NGG");
				weight = 71;
				break;
			
			case UserSettings.PREDICTION_O25_U25:
				txt_1.setVisibility(View.GONE);
				txt_2.setText("+2.5");
				txt_3.setText("-2.5");
				weight = 71;
				break;
			
			default:
				txt_1.setVisibility(View.VISIBLE);
				txt_1.setText("1");
				txt_2.setText("X");
				txt_3.setText("2");
				break;
		}
		// A collapsed group keeps its column labels INVISIBLE, not GONE, so the header row keeps
		// the same widths whether expanded or not.
		if (!isExpanded) {
			txt_1.setVisibility(View.INVISIBLE);
			txt_2.setVisibility(View.INVISIBLE);
			txt_3.setVisibility(View.INVISIBLE);
		}
		ShortLeague league = getGroup(groupPosition);
		ImageView img_banner = convertView.findViewById(R.id.img_banner);
		View cell_view = convertView.findViewById(R.id.cell);
		if (league.favorite)
			cell_view.setBackgroundColor(context.getResources().getColor(R.color.colorApp));
		else {
			cell_view.setBackgroundColor(Color.parseColor("#8d8d8d"));
		}

		// A hidden league still returns a row, but with the cell, section header and banner GONE,
		// so it takes no space. Positions stay aligned with leagues.
		if (league.hidden) {
			cell_view.setVisibility(View.GONE);

			convertView.findViewById(R.id.league_header_parent).setVisibility(View.GONE);
			img_banner.setVisibility(View.GONE);

			return convertView;
		}
		else {
			cell_view.setVisibility(View.VISIBLE);
		}

		// show_banner is set by resortItems. Only the "hidden" and "img" banner types change the
		// image's visibility; any other type leaves it as the recycled view had it.
		if (league.show_banner) {
			if (GlobalSingleton.getInstance().smartBannersMap != null) {
				SmartBannerItemSettings banner = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.getInstance().activity, GlobalSingleton.getInstance().smartBannersMap.get(3));
				if(banner.type.equalsIgnoreCase("hidden")) {
					img_banner.setVisibility(View.GONE);
				} else if(banner.type.equalsIgnoreCase("img")) {
					// The banner content carries an "image_url=" prefix, which is stripped before
					// the rest is passed to Picasso as a URL.
					Picasso.get().load(banner.content.replace("image_url=","")).into(img_banner);
					SmartBannerView.setActionsToBanner(img_banner, banner, GlobalSingleton.getInstance().activity);
					img_banner.setVisibility(View.VISIBLE);
				}
			} else {
				img_banner.setVisibility(View.GONE);
			}
		} else {
			img_banner.setVisibility(View.GONE);
		}


		TextView txt_league = convertView.findViewById(R.id.txt_league);
		txt_league.setText(league.country + ": "  + league.name);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txt_league.getLayoutParams();
		// Layout params are written back only when the weight differs, which avoids a layout pass
		// on every bind of a recycled header.
		if (params.weight != weight) {
			params.weight = weight;
			txt_league.setLayoutParams(params);
		}
		
		ImageView img_group = convertView.findViewById(R.id.img_group);
		if (isExpanded)
			img_group.setImageResource(R.drawable.go_up);
		else
			img_group.setImageResource(R.drawable.go_down);
		
		TextView txt_header = convertView.findViewById(R.id.league_header);
		View league_header_parent = convertView.findViewById(R.id.league_header_parent);
		
		TextView txt_date = convertView.findViewById(R.id.league_header_date);
		txt_date.setText(dateStr);

		// Only the first league of each section shows a header. For example, with three favorites
		// and two others, group 0 gets "FAVORITE COMPETITIONS", group 3 gets "OTHER COMPETITIONS",
		// and the rest hide it.
		if (first_fav_league_index == groupPosition) {
			txt_header.setText("FAVORITE COMPETITIONS");
			txt_header.setVisibility(View.VISIBLE);
			league_header_parent.setVisibility(View.VISIBLE);
		} else if (first_other_league_index == groupPosition) {
			txt_header.setText("OTHER COMPETITIONS");
			txt_header.setVisibility(View.VISIBLE);
			league_header_parent.setVisibility(View.VISIBLE);
		} else {
			txt_header.setVisibility(View.GONE);
			league_header_parent.setVisibility(View.GONE);
		}

		txt_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		return convertView;
	}

	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// The layout is chosen only when a new view is inflated. The two two-column options use
		// the short cell layout and every other option uses the full one.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			switch (settings.prediction_option) {
				case UserSettings.PREDICTION_GG_NGG:
				case UserSettings.PREDICTION_O25_U25:
					convertView = inflater.inflate(R.layout.cell_games_short, null);
					break;
				default:
					convertView = inflater.inflate(R.layout.cell_games, null);
			}
		}
		final RemoteGame game = getChild(groupPosition, childPosition);
		View cell = convertView.findViewById(R.id.cell);
		final ShortLeague league = getGroup(groupPosition);
		View separator_down = convertView.findViewById(R.id.separator_down);
		ImageView img_status = convertView.findViewById(R.id.img_status);
		TextView score_1 = convertView.findViewById(R.id.score_1);
		TextView score_2 = convertView.findViewById(R.id.score_2);

		// Colors are reset on every bind, both branches included, so a recycled view never keeps a
		// favorite's colors.
		if (league.favorite) {
			separator_down.setBackgroundColor(context.getResources().getColor(R.color.colorApp));
			img_status.setImageBitmap(null);

			score_1.setBackgroundColor(context.getResources().getColor(R.color.colorApp));
			score_2.setBackgroundColor(context.getResources().getColor(R.color.colorApp));
		} else {
			separator_down.setBackgroundColor(Color.parseColor("#000000"));
			img_status.setImageBitmap(null);

			score_1.setBackgroundColor(Color.parseColor("#8d8d8d"));
			score_2.setBackgroundColor(Color.parseColor("#8d8d8d"));
		}

		// Taps are handled by this listener on the row view. isChildSelectable returns false, so
		// the list's own child selection is not used.
		convertView.setOnClickListener(v -> listener.onGameSelected(game));
		
		// A hidden game leaves its row in place with the cell and separator GONE, so child
		// positions still match the game list.
		if (game.hidden) {
			cell.setVisibility(View.GONE);
			separator_down.setVisibility(View.GONE);
			return convertView;
		}
		else {
			cell.setVisibility(View.VISIBLE);
		}
		
		TextView hour = convertView.findViewById(R.id.hour);
		TextView minute = convertView.findViewById(R.id.minute);
		
		TextView ft = convertView.findViewById(R.id.txt_ft);
		
		boolean isPostponed = false;
		// Postponed wins over finished. Otherwise a finished or old game shows "FT", and an
		// upcoming one shows its start time split on the colon, for example "19:45" giving "19"
		// and "45".
		if (game.isPostponed()) {
			isPostponed = true;
			hour.setText("");
			minute.setText("");
			ft.setText("N/A");
		}
		else if (game.match_status.equalsIgnoreCase("finished") || game.isOld()) {
			hour.setText("");
			minute.setText("");
			ft.setText("FT");
		}
		else {
			hour.setText(game.match_time.split(":")[0]);
			minute.setText(game.match_time.split(":")[1]);
			ft.setText("");
		}
		
		TextView team_1 = convertView.findViewById(R.id.team_1);
		TextView team_2 = convertView.findViewById(R.id.team_2);
		
		team_1.setText(game.match_hometeam_name);
		team_2.setText(game.match_awayteam_name);

		
		// A score is shown only when it is non-empty and match_status is not an integer according
		// to AppUtils.isInt; otherwise "-" is shown. The extra score text from the game is
		// appended to the plain score.
		if (game.match_hometeam_score.length() > 0 && !AppUtils.isInt(game.match_status))
			score_1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
		else
			score_1.setText("-");
		
		if (game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status))
			score_2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
		else
			score_2.setText("-");
		
		// Both scores must be present to color them. The higher score turns yellow, for example 2
		// and 1 colors only the home score, and a draw leaves both white.
		if (game.match_hometeam_score.length() > 0 && game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
			int score1 = Integer.parseInt(game.match_hometeam_score);
			int score2 = Integer.parseInt(game.match_awayteam_score);
			if (score1 > score2) {
				score_1.setTextColor(Color.parseColor("#ffe21f"));
				score_2.setTextColor(Color.parseColor("#ffffff"));
			} else if (score1 < score2) {
				score_1.setTextColor(Color.parseColor("#ffffff"));
				score_2.setTextColor(Color.parseColor("#ffe21f"));
			} else {
				score_1.setTextColor(Color.parseColor("#ffffff"));
				score_2.setTextColor(Color.parseColor("#ffffff"));
			}
		} else {
			score_1.setTextColor(Color.parseColor("#ffffff"));
			score_2.setTextColor(Color.parseColor("#ffffff"));
		}
		
		ImageView img_1 = convertView.findViewById(R.id.img_1);
		ImageView img_2 = convertView.findViewById(R.id.img_2);
		
		// Picasso loads the badge asynchronously. The placeholder is used only when there is no
		// URL, and then a pending load of the recycled view is cancelled.
		if (game.team_home_badge.length() > 0)
			Picasso.get().load(game.team_home_badge).into(img_1);
		else {
			Picasso.get().cancelRequest(img_1);
			img_1.setImageResource(R.drawable.round_white);
		}

		if (game.team_away_badge.length() > 0)
			Picasso.get().load(game.team_away_badge).into(img_2);
		else {
			Picasso.get().cancelRequest(img_2);
			img_2.setImageResource(R.drawable.round_white);
		}
		
		TextView txt_1 = convertView.findViewById(R.id.percent_1);
		TextView txt_2 = convertView.findViewById(R.id.percent_2);
		TextView txt_3 = convertView.findViewById(R.id.percent_3);

		// Each probability keeps only the text before its first dot, so "63.5" shows as "63%". The
		// switch picks which pair or triple of probabilities fills the three columns, and the
		// two-column options put "-" in the first one.
		if (game.probability_data != null && !isPostponed) {
			txt_1.setText(game.probability_data.prob_HW.split("\\.")[0] + "%");
			txt_2.setText(game.probability_data.prob_D.split("\\.")[0] + "%");
			txt_3.setText(game.probability_data.prob_AW.split("\\.")[0] + "%");
			
			switch (settings.prediction_option)
			{
				case UserSettings.PREDICTION_1X_X2_12:
					txt_1.setText(game.probability_data.prob_HW_D.split("\\.")[0] + "%");
					txt_2.setText(game.probability_data.prob_HW_AW.split("\\.")[0] + "%");
					txt_3.setText(game.probability_data.prob_AW_D.split("\\.")[0] + "%");
					break;
				
				case UserSettings.PREDICTION_GG_NGG:
					txt_1.setText("-");
					txt_2.setText(game.probability_data.prob_bts.split("\\.")[0] + "%");
					txt_3.setText(game.probability_data.prob_ots.split("\\.")[0] + "%");
					break;
				
				case UserSettings.PREDICTION_O25_U25:
					txt_1.setText("-");
					txt_2.setText(game.probability_data.prob_O.split("\\.")[0] + "%");
					txt_3.setText(game.probability_data.prob_U.split("\\.")[0] + "%");
					break;

				default:
					txt_1.setText(game.probability_data.prob_HW.split("\\.")[0] + "%");
					txt_2.setText(game.probability_data.prob_D.split("\\.")[0] + "%");
					txt_3.setText(game.probability_data.prob_AW.split("\\.")[0] + "%");
					break;
			}
		} else {
			txt_1.setText("-");
			txt_2.setText("-");
			txt_3.setText("-");
		}
		View padding_view_bottom = convertView.findViewById(R.id.padding_view_bottom);
		// The extra bottom padding is shown only under the last child of the last group, at the
		// very end of the list.
		if (groupPosition == (getGroupCount() - 1) && isLastChild) {
			padding_view_bottom.setVisibility(View.VISIBLE);
		} else
			padding_view_bottom.setVisibility(View.GONE);
		
		handleBottomBar(convertView, groupPosition, childPosition);

		return convertView;
	}
	
	/**
	 * Sets the separator under a child row. The last child of a group gets INVISIBLE, which keeps
	 * the separator's space but draws nothing. An earlier child gets VISIBLE or GONE depending on
	 * a case-insensitive comparison of league names.
	 */
	private void handleBottomBar(View v, int groupPosition, int childPosition) {
		View separator_down = v.findViewById(R.id.separator_down);
		if (childPosition < getChildrenCount(groupPosition) - 1) {
			RemoteGame game = getChild(groupPosition, childPosition);
			if (!getChild(groupPosition, childPosition).league_name.toLowerCase().equalsIgnoreCase(game.league_name.toLowerCase())) {
				separator_down.setVisibility(View.GONE);
				
			} else {
				separator_down.setVisibility(View.VISIBLE);
			}
		} else if (childPosition == getChildrenCount(groupPosition) - 1) {
			separator_down.setVisibility(View.INVISIBLE);
		}
		else
			separator_down.setVisibility(View.VISIBLE);
	}
	
	private int isUserFavorite(long league_id) {
		for (long favorite_league : settings.favorite_leagues) {
			
		}
		return 0;
	}

	/**
	 * Pass notify as false while the list is not yet showing this adapter, as the constructor
	 * does. Pass true to redraw after favorites or collapsed leagues change.
	 */
	public void resortItems(boolean notify)
	{
		// Settings are re-read so favorites and collapsed leagues changed elsewhere apply on this
		// sort.
		this.settings = SharedPrefsHandler.getUserSettings(context);
		
		ArrayList<ShortLeague> favs = new ArrayList();
		ArrayList<ShortLeague> notFavs = new ArrayList();
		
		if (leagues == null)
			leagues = new ArrayList<>();
		for (ShortLeague league : leagues) {
			// && binds tighter than ||. A league is a favorite when its own flag is 1 and the user
			// has not touched it, or when the saved settings list it as a favorite.
			if (league.league_favorite == 1 && !league.touched || settings.isFavorite(league.id))
				league.favorite = true;
			else
				league.favorite = false;
			
			if (league.favorite)
				favs.add(league);
			else
			notFavs.add(league);
		}
		
		// Orders by country ignoring case, then by higher league_star first, then by name. For
		// example, in the same country, star 2 comes before star 1, and two leagues with equal
		// stars go alphabetically.
		Comparator<ShortLeague> sorter = (ShortLeague a, ShortLeague b) ->
		{
			if (a.country.equalsIgnoreCase(b.country)) {
				if (b.league_star != a.league_star)
					return Integer.compare(b.league_star, a.league_star);
				else
					return a.name.compareToIgnoreCase(b.name);
			}
			return a.country.compareToIgnoreCase(b.country);
		};
		
		Collections.sort(favs, sorter);
		Collections.sort(notFavs, sorter);

		// A new list is built, so favorites always come before non-favorites, whatever the order
		// of the list passed in.
		leagues = new ArrayList<>();
		leagues.addAll(favs);
		leagues.addAll(notFavs);


		if (notify) {
			notifyDataSetChanged();
		}

		if(parentList!=null) {

			int counter = 0;

			for (int i = 0; i < leagues.size(); i++) {
				ShortLeague league = leagues.get(i);
				league.collapsed = false;
				// A league is collapsed only if its id is in the saved collapsed list. All others
				// are expanded to match.
				for (long id : settings.collapsed_leagues)
					if (league.id == id)
						league.collapsed = true;

				if (league.collapsed) {
					if (parentList.isGroupExpanded(i))
						try {
							parentList.collapseGroup(i);
						} catch (Exception ignored) {
						}
				} else {
					if (!parentList.isGroupExpanded(i))
						try {
							parentList.expandGroup(i);
						} catch (Exception ignored) {
						}

					// show a banner on leagues where the running game count crosses a multiple of DELTA_SMART_BANNER
					boolean showBanner = false;
					// counter runs across all expanded leagues in sorted order. For example, with
					// leagues of 25 and 20 games, counts 1 to 25 then 26 to 45 reach 40 inside the
					// second league, so only it gets a banner. Collapsed leagues neither count nor
					// have show_banner reset.
					for (RemoteGame aux : games.get(league.id)) {
						counter++;
						if (counter % DELTA_SMART_BANNER == 0) {
							showBanner = true;
						}
					}
					league.show_banner = showBanner;
				}


			}


		}
		// Each index is set only while it still holds -1, starting again on every sort.
		first_fav_league_index = -1;
		first_other_league_index = -1;
		// One pass finds both section starts. Because favorites come first,
		// first_other_league_index is the number of favorites when both kinds exist.
		for (int i = 0; i < leagues.size(); i++) {
			ShortLeague league = leagues.get(i);
			if (first_fav_league_index == -1 && league.favorite) {
				first_fav_league_index = i;
			}
			if (first_other_league_index == -1 && !league.favorite) {
				first_other_league_index = i;
			}
		}

		if (notify)
			notifyDataSetChanged();
	}
	
	private void saveFavoritesTouched() {
		ArrayList<Long> fav_ids = new ArrayList<>();
		
		for (ShortLeague league : leagues) {
			if (league.favorite)
				fav_ids.add(league.id);
		}
		
		long[] favs = new long[fav_ids.size()];
		
		int i = 0;
		for (long id : fav_ids) {
			favs[i] = id;
			i++;
		}
		
		ArrayList<Long> touched_ids = new ArrayList<>();
		for (ShortLeague league : leagues) {
			if (league.touched)
				touched_ids.add(league.id);
		}
		
		long[] touched = new long[touched_ids.size()];
		
		i = 0;
		for (long id : touched_ids) {
			touched[i] = id;
			i++;
		}
		
		UserSettings user_settings = SharedPrefsHandler.getUserSettings(context);
		user_settings.favorite_leagues = favs;
		user_settings.touched_leagues = touched;
		SharedPrefsHandler.saveUserSettings(user_settings.toJSON(), context);
	}
	
	/**
	 * Sets the favorite and touched flags from the saved id arrays, and only ever sets them to
	 * true. It does nothing if no settings are stored. resortItems later recomputes favorite from
	 * these flags and the settings.
	 */
	private void retrieveFavoritesForCurrentLeagues() {
		UserSettings user_settings = SharedPrefsHandler.getUserSettings(context);
		if (user_settings == null)
			return;
		
		long[] favs_ids = user_settings.favorite_leagues;
		for (long fav : favs_ids) {
			//set favorite true for those new leagues with id == fav
			if (leagues == null)
				continue;
			for (ShortLeague league : leagues) {
				if (league.id == fav)
					league.favorite = true;
			}
		}
		
		long[] touch_ids = user_settings.touched_leagues;
		for (long touch : touch_ids) {
			//set touched true for those new leagues with id == touch
			if (leagues == null)
				continue;
			for (ShortLeague league : leagues) {
				if (league.id == touch)
					league.touched = true;
			}
		}
	}
	
	private boolean hasNoProbGames(ShortLeague league1, LinkedHashMap<Long, ArrayList<RemoteGame>> games) {
		return false;
	}
	
	/**
	 * Returning false keeps the list from selecting children. Taps go only through the row click
	 * listener set in getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
}
