/*
 * Renders remote leagues as list cells that group consecutive leagues under a header, show each
 * league's name and carry a star that toggles it as a favourite. Each getView call fills the
 * header, the name, the star and the bottom separator for one cell. The header and separator
 * compare an item with its neighbours, so a group gets one header only if its leagues are adjacent
 * in the list. Favourite state combines the league's own league_favorite flag with the
 * UserSettings kept in shared preferences. A tap updates those settings, saves them as JSON and
 * calls notifyDataSetChanged so every visible star is redrawn.
 */
package com.evvirio.paradigm.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteLeague;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteLeagueAdapter extends ArrayAdapter<RemoteLeague> {
    /**
     * Shared by every cell: the star click handler changes this object in place and then saves it.
     */
    UserSettings settings;

    public RemoteLeagueAdapter(Context context, int resource, int textViewResourceId, List<RemoteLeague> leagues) {
        super(context, resource, textViewResourceId, leagues);
        loadUserSettings();
    }

    private void loadUserSettings() {
        // Loads from shared preferences only once; after that, handleFavourite's calls reuse the
        // same instance and do not read storage again.
        if (settings == null) {
            settings = SharedPrefsHandler.getUserSettings(getContext());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is passed in, so each fill step below must set every
        // view state it relies on rather than assume layout defaults.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_remote_league, null);
        }

        fillCountry(convertView, position);
        fillLeagueName(convertView, position);
        handleFavourite(convertView, position);
        handleBottomBar(convertView, position);
        return convertView;
    }

    /**
     * Shows the separator below a cell only when the next league has the same country; the last
     * cell keeps its space but hides the line.
     */
    private void handleBottomBar(View cell, int position) {
        View bottombar = cell.findViewById(R.id.separator_down);
        // Every cell except the last compares its country_name with the next league's, ignoring
        // case, so "Spain" followed by "spain" keeps the line visible. The header, by contrast,
        // compares getGroupStr.
        if (position < getCount() - 1) {
            RemoteLeague leag = getItem(position);
            RemoteLeague secondLeag = getItem(position + 1);

            if (!secondLeag.country_name.toLowerCase().equalsIgnoreCase(leag.country_name.toLowerCase())) {
                bottombar.setVisibility(View.GONE);
            } else {
                bottombar.setVisibility(View.VISIBLE);
            }

        } else {
            // The last cell hides the line with INVISIBLE rather than GONE, so the cell keeps the
            // same height as the others.
            if (position == getCount() - 1) {
                bottombar.setVisibility(View.INVISIBLE);
            } else {
                bottombar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleFavourite(View convertView, int position) {
        final RemoteLeague league = getItem(position);
        final ImageView star_btn = convertView.findViewById(R.id.star);

        loadUserSettings();
        refreshFavorite(convertView, league, star_btn);

        // Cases on tap: a league saved as a favourite in settings becomes unfavourite. One flagged
        // league_favorite 1 that the user never touched also becomes unfavourite, since it was
        // showing a full star. Any other league becomes favourite. touchLeague then records the
        // tap, so the league_favorite flag no longer decides the star.
        star_btn.setOnClickListener(v -> {
            // league_id is parsed to a long on each use; a non-numeric id throws
            // NumberFormatException.
            if (!settings.isFavorite(Long.parseLong(league.league_id))) {
                if (league.league_favorite == 1) {
                    if (!settings.isTouched(Long.parseLong(league.league_id))) {
                        settings.setUnfavorite(Long.parseLong(league.league_id));
                    } else{
                        settings.setFavorite(Long.parseLong(league.league_id));
                    }
                } else {
                    settings.setFavorite(Long.parseLong(league.league_id));
                }
            } else {
                settings.setUnfavorite(Long.parseLong(league.league_id));
            }
            settings.touchLeague(Long.parseLong(league.league_id));
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getContext());
            notifyDataSetChanged();
        });
    }

    /**
     * The star is full when settings mark the league as a favourite, or when league_favorite is 1
     * and the user has not touched it yet. In every other case it is empty.
     */
    private void refreshFavorite(View convertView, RemoteLeague league, ImageView star_btn) {
        if (!settings.isFavorite(Long.parseLong(league.league_id))) {
            if (league.league_favorite == 1) {
                if (!settings.isTouched(Long.parseLong(league.league_id))) {
                    star_btn.setImageResource(R.drawable.star_full);
                } else{
                    star_btn.setImageResource(R.drawable.star_empty);
                }
            } else {
                star_btn.setImageResource(R.drawable.star_empty);
            }
        } else {
            star_btn.setImageResource(R.drawable.star_full);
        }
    }

    private void fillLeagueName(View convertView, int position) {
        RemoteLeague leag = getItem(position);
        TextView leagName = convertView.findViewById(R.id.txt_league);
        leagName.setText(leag.league_name);
    }

    private void fillCountry(View convertView, int position) {
        View parent_group = convertView.findViewById(R.id.parent_group);
        TextView text = convertView.findViewById(R.id.text_group);
        ImageView group_img = convertView.findViewById(R.id.img_group);

        RemoteLeague leag = getItem(position);
        // A header appears on the first cell and wherever the group string differs from the
        // previous league's, ignoring case. Otherwise GONE removes it entirely.
        if (position == 0) {
            parent_group.setVisibility(View.VISIBLE);
        } else {
            RemoteLeague lastLeag = getItem(position - 1);
            if (!lastLeag.getGroupStr().equalsIgnoreCase(leag.getGroupStr())) {
                parent_group.setVisibility(View.VISIBLE);
            } else {
                parent_group.setVisibility(View.GONE);
            }
        }

        // A null image URL removes the icon. An empty URL hides it but keeps its space. Any other
        // URL is loaded through Picasso and cropped to a circle.
        if (leag.getGroupImageUrl() == null) {
            group_img.setVisibility(View.GONE);
        } else {
            // Picasso
            group_img.setVisibility(View.VISIBLE);
            if (leag.getGroupImageUrl() != null) {
                if (leag.getGroupImageUrl().length() > 0) {
                    Picasso.get()
                            .load(leag.getGroupImageUrl())
                            .transform(new PicassoCircleTransformation())
                            .into(group_img);

                    group_img.setVisibility(View.VISIBLE);
                } else {
                    group_img.setVisibility(View.INVISIBLE);
                }
            } else {
                group_img.setVisibility(View.INVISIBLE);
            }
        }

        text.setText(leag.getGroupStr().toUpperCase());
    }

}
