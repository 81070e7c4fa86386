/*
 * Binds a list of RemoteGame matches to rows for a list widget, by way of ArrayAdapter. The user's
 * prediction_option is read once from SharedPrefsHandler. getView uses it to choose between a
 * short and a full row layout, and later to choose the probability values and column labels. For
 * each row, getView may show a smart banner at fixed intervals, then fills in the kick-off time or
 * status, team names, scores and score colors, badges and percentages. Neighbouring items also
 * matter: the previous item decides whether the league header shows, and handleBottomBar looks at
 * the next item to decide whether the lower separator shows. Because rows are recycled, most
 * branches set colors and visibility explicitly instead of relying on layout defaults.
 */
package com.evvirio.paradigm.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * League headers and separators come from comparing adjacent items, so a league gets a single
 * header only where its games sit next to each other in the list.
 */
public class GamesAdapter extends ArrayAdapter<RemoteGame>
{
    /**
     * Read only in the constructor, so a later change to prediction_option is not seen by this
     * adapter instance.
     */
    private UserSettings settings;

    public GamesAdapter(Context context, int resource, List<RemoteGame> items)
    {
        // The resource id goes to ArrayAdapter, but getView inflates its own layouts and does not
        // use it.
        super(context, resource, items);

        // get user settings
        settings = SharedPrefsHandler.getUserSettings(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A layout is chosen only when nothing is recycled, so a reused view keeps whichever
        // layout it was first inflated with.
        if (v == null)
        {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // check settings for mode
            int optionMode = settings.prediction_option;
            if (optionMode == UserSettings.PREDICTION_GG_NGG || optionMode == UserSettings.PREDICTION_O25_U25) // GGNG (3) , Over Under (4)
            {
                v = inflater.inflate(R.layout.cell_games_short, null);
            }
            else // 1X2 (0),
            {
                v = inflater.inflate(R.layout.cell_games, null);
            }
        }

        final RemoteGame item = getItem(position);
        // hide or show smart banner
        final ImageView bannerView = v.findViewById(R.id.img_banner_tbl);
        // A banner can appear only at nonzero positions that are exact multiples of
        // GamesExpandableAdapter.DELTA_SMART_BANNER. Position 0 is excluded because every position
        // is a multiple of the interval at zero.
        if (position % GamesExpandableAdapter.DELTA_SMART_BANNER == 0 && position != 0)
        {
            if (GlobalSingleton.getInstance().smartBannersMap != null)
            {
                // The banner settings are picked again on every bind, using the smartBannersMap
                // entry under key 3.
                SmartBannerItemSettings smartBannerItemSettings = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.getInstance().smartBannersMap.get(3));
                // If type is neither "hidden" nor "img", the banner's visibility is left as the
                // recycled view had it.
                if (smartBannerItemSettings.type.equalsIgnoreCase("hidden"))
                {
                    bannerView.setVisibility(View.GONE);
                }
                else if (smartBannerItemSettings.type.equalsIgnoreCase("img"))
                {
                    // The content holds the image address after an "image_url=" prefix, which is
                    // stripped before the address is handed to Picasso.
                    Picasso.get().load(smartBannerItemSettings.content.replace("image_url=", "")).into(bannerView);
                    SmartBannerView.setActionsToBanner(bannerView, smartBannerItemSettings, GlobalSingleton.activity);
                    bannerView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                bannerView.setVisibility(View.GONE);
            }
        }
        else
        {
            bannerView.setVisibility(View.GONE);
        }

        View cell = v.findViewById(R.id.cell);
        final View leagueHeader = v.findViewById(R.id.cell_league);
        final View separatorDown = v.findViewById(R.id.separator_down);
        ImageView status = v.findViewById(R.id.img_status);
        final TextView scoreTeam1 = v.findViewById(R.id.score_1);
        final TextView scoreTeam2 = v.findViewById(R.id.score_2);

        // favorites
        if (item.favorite)
        {
            // Both branches set the same four backgrounds and clear the status image, so a
            // recycled row never keeps a favorite's colors or a stale bitmap.
            separatorDown.setBackgroundColor(getContext().getResources().getColor(R.color.colorApp));
            leagueHeader.setBackgroundColor(getContext().getResources().getColor(R.color.colorApp));
            status.setImageBitmap(null);
            scoreTeam1.setBackgroundColor(getContext().getResources().getColor(R.color.colorApp));
            scoreTeam2.setBackgroundColor(getContext().getResources().getColor(R.color.colorApp));
        }
        else
        {
            separatorDown.setBackgroundColor(Color.parseColor("#000000"));
            leagueHeader.setBackgroundColor(Color.parseColor("#8d8d8d"));
            status.setImageBitmap(null);
            scoreTeam1.setBackgroundColor(Color.parseColor("#8d8d8d"));
            scoreTeam2.setBackgroundColor(Color.parseColor("#8d8d8d"));
        }

        final View cellLeagueHeader = v.findViewById(R.id.league_header);

        // Hidden items keep their view but collapse the cell, league header and separator. They
        // return before handleBottomBar, so a visible row sets these back to visible itself.
        if (!item.hidden)
        {
            // These are set back to VISIBLE because a recycled view may have been collapsed by the
            // hidden branch below.
            cell.setVisibility(View.VISIBLE);
            cellLeagueHeader.setVisibility(View.VISIBLE);
            // find views
            TextView hour = v.findViewById(R.id.hour);
            TextView minute = v.findViewById(R.id.minute);
            TextView txt_ft = v.findViewById(R.id.txt_ft);

            // Once this is set, the percentage columns show "-" even when probability data exists.
            boolean isPostponed = false;

            // show postponed, finished or upcoming match time
            if (item.isPostponed())
            {
                hour.setText("");
                minute.setText("");
                txt_ft.setText("N/A");
                isPostponed = true;
            }
            else if (item.match_status.equalsIgnoreCase("finished") || item.isOld())
            {
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            }
            else
            {
                // The time is split on the colon, so "18:30" puts "18" in hour and "30" in minute.
                hour.setText(item.match_time.split(":")[0]);
                minute.setText(item.match_time.split(":")[1]);
                txt_ft.setText("");
            }

            // find views
            TextView team_1 = v.findViewById(R.id.team_1);
            TextView team_2 = v.findViewById(R.id.team_2);
            // set team names
            team_1.setText(item.match_hometeam_name);
            team_2.setText(item.match_awayteam_name);

            // check match status, change score
            if (item.match_hometeam_score.length() > 0 && !AppUtils.isInt(item.match_status))
            {
                // Scores are shown only when the field is non-empty and match_status does not pass
                // AppUtils.isInt. The extra score text is appended, so "2" plus an extra of "(4)"
                // displays "2(4)".
                scoreTeam1.setText(item.match_hometeam_score + item.getExtraScoreTeam_1());
            }
            else
            {
                scoreTeam1.setText("-");
            }

            if (item.match_awayteam_score.length() > 0 && !AppUtils.isInt(item.match_status))
            {
                scoreTeam2.setText(item.match_awayteam_score + item.getExtraScoreTeam_2());
            }
            else
            {
                scoreTeam2.setText("-");
            }

            // set score text color
            if (item.match_hometeam_score.length() > 0 && item.match_awayteam_score.length() > 0 && !AppUtils.isInt(item.match_status))
            {
                // The scores are compared as integers, so "2" against "1" gives the home score the
                // highlight color and the away score the plain color.
                int scoreT1 = Integer.parseInt(item.match_hometeam_score);
                int scoreT2 = Integer.parseInt(item.match_awayteam_score);
                if (scoreT1 > scoreT2)
                {
                    scoreTeam1.setTextColor(Color.parseColor("#ffe21f"));
                    scoreTeam2.setTextColor(Color.parseColor("#ffffff"));
                }
                else if (scoreT1 < scoreT2)
                {
                    scoreTeam1.setTextColor(Color.parseColor("#ffffff"));
                    scoreTeam2.setTextColor(Color.parseColor("#ffe21f"));
                }
                else
                {
                    scoreTeam1.setTextColor(Color.parseColor("#ffffff"));
                    scoreTeam2.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            else
            {
                // Colors are reset here so a recycled row does not keep a previous game's
                // highlight.
                scoreTeam1.setTextColor(Color.parseColor("#ffffff"));
                scoreTeam2.setTextColor(Color.parseColor("#ffffff"));
            }

            // link image
            final ImageView teamAImg = v.findViewById(R.id.img_1);
            final ImageView teamBImg = v.findViewById(R.id.img_2);
            // load images
            if (item.team_home_badge.length() > 0)
            {
                Picasso.get().load(item.team_home_badge).into(teamAImg);
            }
            else
            {
                // Cancelling first stops a pending Picasso load for the row's previous game from
                // replacing the placeholder afterwards.
                Picasso.get().cancelRequest(teamAImg);
                teamAImg.setImageResource(R.drawable.round_white);
            }
            // load second image
            if (item.team_away_badge.length() > 0)
            {
                Picasso.get().load(item.team_away_badge).into(teamBImg);
            }
            else
            {
                // The same cancel-then-placeholder order applies to the away badge.
                Picasso.get().cancelRequest(teamBImg);
                teamBImg.setImageResource(R.drawable.round_white);
            }

            // set values to percent views
            TextView percent_1 = v.findViewById(R.id.percent_1);
            TextView percent_2 = v.findViewById(R.id.percent_2);
            TextView percent_3 = v.findViewById(R.id.percent_3);

            // check prob data
            if (item.probability_data == null || isPostponed)
            {
                // Postponed games show dashes even when probability data is present.
                percent_1.setText("-");
                percent_2.setText("-");
                percent_3.setText("-");
            }
            else
            {
                // all probability have defaults
                percent_1.setText(item.probability_data.prob_HW.split("\\.")[0] + "%");
                percent_2.setText(item.probability_data.prob_D.split("\\.")[0] + "%");
                percent_3.setText(item.probability_data.prob_AW.split("\\.")[0] + "%");
                // check prediction option and handle
                int optionMode = settings.prediction_option;
                switch (optionMode)
                {
                    // 1X2
                    case 0:
                    default:
                        percent_1.setText(item.probability_data.prob_HW.split("\\.")[0] + "%");
                        percent_2.setText(item.probability_data.prob_D.split("\\.")[0] + "%");
                        percent_3.setText(item.probability_data.prob_AW.split("\\.")[0] + "%");
                        break;
                    // doubles
                    case UserSettings.PREDICTION_1X_X2_12:
                        // Double-chance columns follow the labels set further down: home-or-draw,
                        // home-or-away, then away-or-draw.
                        percent_1.setText(item.probability_data.prob_HW_D.split("\\.")[0] + "%");
                        percent_2.setText(item.probability_data.prob_HW_AW.split("\\.")[0] + "%");
                        percent_3.setText(item.probability_data.prob_AW_D.split("\\.")[0] + "%");
                        break;
                    // GGNG
                    case UserSettings.PREDICTION_GG_NGG:
                        // The first column gets a dash because its label is hidden in this mode.
                        percent_1.setText("-");
                        percent_2.setText(item.probability_data.prob_bts.split("\\.")[0] + "%");
                        percent_3.setText(item.probability_data.prob_ots.split("\\.")[0] + "%");
                        break;
                    // OverUnder
                    case UserSettings.PREDICTION_O25_U25:
                        percent_1.setText("-");
                        percent_2.setText(item.probability_data.prob_O.split("\\.")[0] + "%");
                        percent_3.setText(item.probability_data.prob_U.split("\\.")[0] + "%");
                        break;
                }
            }

            // find important views
            View bottomPadding = v.findViewById(R.id.padding_view_bottom);

            // show padding bottom for the last item
            if (position == this.getCount() - 1)
            {
                // Extra bottom padding is shown only under the last row, and hidden on every other
                // row because views are recycled.
                bottomPadding.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomPadding.setVisibility(View.GONE);
            }

            // to hide league header text view and separator between items
            String currentLeague = item.country_name + ": " + item.league_name;
            TextView leagueText = v.findViewById(R.id.txt_league);
            leagueText.setText(currentLeague);
            View leagueCellHeader = v.findViewById(R.id.cell_league);

            // The header appears on the first row and wherever the "country: league" text differs
            // from the previous row, ignoring case. "Spain: La Liga" followed by "spain: la liga"
            // therefore shows no second header.
            if (position == 0)
            {
                leagueCellHeader.setVisibility(View.VISIBLE);
            }
            else
            {
                // The previous item is read even if it is hidden, so a hidden row still counts as
                // the league's earlier entry.
                RemoteGame previousItem = this.getItem(position - 1);
                String prevLeague = previousItem.country_name + ": " + previousItem.league_name;
                if (!prevLeague.equalsIgnoreCase(currentLeague))
                {
                    leagueCellHeader.setVisibility(View.VISIBLE);
                }
                else
                {
                    leagueCellHeader.setVisibility(View.GONE);
                }
            }

            // get three text views
            TextView oddTextOne = v.findViewById(R.id.txt_1);
            TextView oddTextTwo = v.findViewById(R.id.txt_2);
            TextView oddTextThree = v.findViewById(R.id.txt_3);

            // handle texts
            int optionMode = settings.prediction_option;
            switch (optionMode)
            {
                // 1X2 and double-chance set txt_1 back to VISIBLE, since a recycled view may have
                // had it hidden by a two-column mode.
                case 0:
                default:
                    oddTextOne.setVisibility(View.VISIBLE);
                    oddTextOne.setText("1");
                    oddTextTwo.setText("X");
                    oddTextThree.setText("2");
                    break;
                case UserSettings.PREDICTION_1X_X2_12:
                    oddTextOne.setVisibility(View.VISIBLE);
                    oddTextOne.setText("1X");
                    oddTextTwo.setText("12");
                    oddTextThree.setText("X2");
                    break;
                case UserSettings.PREDICTION_GG_NGG:
                    // Both-teams-to-score and over/under use only two columns, so the first label
                    // is collapsed.
                    oddTextOne.setVisibility(View.GONE);
                    oddTextTwo.setText("GG");
                    oddTextThree.setText("NGG");
                    break;
                case UserSettings.PREDICTION_O25_U25:
                    oddTextOne.setVisibility(View.GONE);
                    oddTextTwo.setText("+2.5");
                    oddTextThree.setText("-2.5");
                    break;

            }

            // check for bottom bar
            handleBottomBar(v, position);

            // Only visible rows reach handleBottomBar; this bind then ends with the separator
            // state that call chose.
            return v;
        }
        else
        {
            // The banner visibility decided above still applies to a hidden row, since that step
            // runs before the hidden check.
            cell.setVisibility(View.GONE);
            cellLeagueHeader.setVisibility(View.GONE);
            separatorDown.setVisibility(View.GONE);
            return v;
        }
    }

    /**
     * Sets the lower separator by comparing this row's league with the next row's league. This
     * decides whether the row is followed by another game of the same league.
     */
    private void handleBottomBar(View v, int pos)
    {
        View separatorDown = v.findViewById(R.id.separator_down);
        // With 5 items, positions 0 to 3 compare against the next item, position 4 takes the
        // last-item branch, and only a position beyond the count reaches the final branch.
        if (pos < this.getCount() - 1)
        {
            RemoteGame currentItem = this.getItem(pos);
            RemoteGame nextItem = this.getItem(pos + 1);
            // Only league_name is compared here, without the country prefix that the header check
            // uses. Both names are lowercased and then compared ignoring case.
            String name1 = nextItem.league_name.toLowerCase();
            String name2 = currentItem.league_name.toLowerCase();
            if (name1.equalsIgnoreCase(name2))
            {
                // The separator is shown only when the next row continues the same league.
                separatorDown.setVisibility(View.VISIBLE);
            }
            else
            {
                separatorDown.setVisibility(View.GONE);
            }
        }
        else if (pos == this.getCount() - 1)
        {
            // INVISIBLE keeps the separator's space under the last row while drawing nothing.
            separatorDown.setVisibility(View.INVISIBLE);
        }
        else
        {
            // This branch runs only when pos is past the end of the list, and it shows the
            // separator.
            separatorDown.setVisibility(View.VISIBLE);
        }
    }
}
