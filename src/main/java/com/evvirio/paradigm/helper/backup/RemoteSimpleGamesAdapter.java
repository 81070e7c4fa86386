/*
 * Builds one list row per RemoteGameSimple, grouping rows by league and date by comparing each
 * item with its neighbours in the adapter's list. Each row shows the teams split from the title,
 * the split score, a label looked up for ref_match_odd in a nomenclator loaded once per adapter,
 * and a status icon chosen from win. Because views are recycled, every visibility, text and colour
 * is set on each call, not only when it differs from the layout default.
 */
package com.evvirio.paradigm.helper.backup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.nomenclator.NomContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteSimpleGamesAdapter extends ArrayAdapter<RemoteGameSimple> {

    NomContainer nCont;

    public RemoteSimpleGamesAdapter(Context context, int resource, List<RemoteGameSimple> objects) {
        super(context, resource, objects);
        // Loaded once here, so every row reuses the same label lookup.
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflated only when no recycled row is passed in; a reused row keeps its old state
            // until the code below overwrites it.
            convertView = View.inflate(getContext(), R.layout.cell_games_simple_tips,null);
        }

        final RemoteGameSimple item = getItem(position);

        TextView txt_league = convertView.findViewById(R.id.txt_league);
        TextView txt_day = convertView.findViewById(R.id.txt_day);
        View parent_league = convertView.findViewById(R.id.parent_league);

        txt_league.setText(item.league);
        // match_date is split on '-', and the third and second pieces are shown as "DD.MM" for a
        // "YYYY-MM-DD" value; fewer than three pieces throws and fails the row.
        txt_day.setText(item.match_date.split("-")[2]+"."+item.match_date.split("-")[1]);


        // The league line is hidden only when the previous row has the same league
        // (case-insensitive) and the same date, so grouping assumes the list is already ordered by
        // date and league.
        if(position>0){
            RemoteGameSimple prev = getItem(position - 1);
            if(prev.league.equalsIgnoreCase(item.league) && prev.match_date.equalsIgnoreCase(item.match_date)){
                parent_league.setVisibility(View.GONE);
            }else{
                parent_league.setVisibility(View.VISIBLE);
            }
        }else{
            parent_league.setVisibility(View.VISIBLE);
        }


        convertView.findViewById(R.id.total_odd).setVisibility(View.GONE);

        TextView team_1 = convertView.findViewById(R.id.team_1);
        TextView team_2 = convertView.findViewById(R.id.team_2);
        TextView txt_score_1 = convertView.findViewById(R.id.score_1);
        TextView txt_score_2 = convertView.findViewById(R.id.score_2);
        TextView txt_hour = convertView.findViewById(R.id.hour);
        TextView txt_min = convertView.findViewById(R.id.minute);
        TextView txt_live = convertView.findViewById(R.id.txt_ft);
        final ImageView img_status = convertView.findViewById(R.id.img_status);

        // The title must contain " - ". Without it, index 1 throws and the whole row fails; a
        // hyphen inside a team name stays in that name.
        team_1.setText(item.title.split(" - ")[0].trim());
        team_2.setText(item.title.split(" - ")[1].trim());

        try{
            txt_score_1.setText(item.getScoreUpper());
            txt_score_2.setText(item.getScoreLower());
        }catch (Exception e){
            txt_score_1.setText("-");
            txt_score_2.setText("-");
        }


        TextView percent_1 = convertView.findViewById(R.id.percent_1);
        TextView percent_2 = convertView.findViewById(R.id.percent_2);
        // The nomenclator label for ref_match_odd is shown in upper case beside the raw odd
        // string.
        percent_1.setText(nCont.getShortLabelByProviderCode(item.ref_match_odd).toUpperCase());
        percent_2.setText(item.odd);

        if(item.win !=null){ //matchul a inceput

            txt_hour.setText("");
            txt_min.setText("");
            txt_live.setText("FT");

            // "1" shows won, "2" push and "0" close; any other non-null value falls back to the
            // unknown icon and the kick-off time, as for a game not started.
            if(item.win.equalsIgnoreCase("1")){
                img_status.setImageResource(R.drawable.won);
            }else  if(item.win.equalsIgnoreCase("2")){
                img_status.setImageResource(R.drawable.push);
            }else  if(item.win.equalsIgnoreCase("0")){
                img_status.setImageResource(R.drawable.close);
            }else{
                img_status.setImageResource(R.drawable.unknown);
                // match_time must hold a ':'; "18:30" shows hour "18" and minute "30".
                txt_hour.setText(item.match_time.split(":")[0]);
                txt_min.setText(item.match_time.split(":")[1]);
                txt_live.setText("");
            }

            // The side with more goals is highlighted: "2-1" gives h=2, a=1, so score_1 turns
            // yellow; "2-1 (1-0)" fails to parse "1 (1" and leaves both white.
            try{
                int h = Integer.parseInt(item.score.split("-")[0]);
                int a = Integer.parseInt(item.score.split("-")[1]);
                if(h> a){
                    txt_score_1.setTextColor(Color.parseColor("#ffe21f"));
                    txt_score_2.setTextColor(Color.parseColor("#ffffff"));
                }else if(h < a){
                    txt_score_1.setTextColor(Color.parseColor("#ffffff"));
                    txt_score_2.setTextColor(Color.parseColor("#ffe21f"));
                }else{
                    txt_score_1.setTextColor(Color.parseColor("#ffffff"));
                    txt_score_2.setTextColor(Color.parseColor("#ffffff"));
                }
            }catch (Exception e){
                txt_score_1.setTextColor(Color.parseColor("#ffffff"));
                txt_score_2.setTextColor(Color.parseColor("#ffffff"));

            }

        }else{//not started
            // Without a win value the row shows the scheduled time instead of "FT", and both
            // scores stay white.
            img_status.setImageResource(R.drawable.unknown);
            txt_hour.setText(item.match_time.split(":")[0]);
            txt_min.setText(item.match_time.split(":")[1]);
            txt_live.setText("");
            txt_score_1.setTextColor(Color.parseColor("#ffffff"));
            txt_score_2.setTextColor(Color.parseColor("#ffffff"));
        }


        final ImageView img_1 = convertView.findViewById(R.id.img_1);
        final ImageView img_2 = convertView.findViewById(R.id.img_2);



        // A null or empty badge cancels a pending load of the recycled view and resets it to the
        // placeholder.
        if(item.team_home_badge!=null&&item.team_home_badge.length()>0){
            // The URLs may arrive HTML-escaped, so "&amp;" is turned back into "&" before
            // loading.
            Picasso.get().load(item.team_home_badge.replace("&amp;","&")).into(img_1);
        }else{
            Picasso.get().cancelRequest(img_1);
            img_1.setImageResource(R.drawable.round_white);
        }

        // The away badge follows the same rule as the home badge.
        if(item.team_away_badge!=null&&item.team_away_badge.length()>0){
            Picasso.get().load(item.team_away_badge.replace("&amp;","&")).into(img_2);
        }else{
            Picasso.get().cancelRequest(img_2);
            img_2.setImageResource(R.drawable.round_white);
        }


        View separator_down = convertView.findViewById(R.id.separator_down);
        // The lower separator shows only between two rows of the same league and date, and never
        // below the last row.
        if(position==getCount()-1){
            separator_down.setVisibility(View.GONE);
        }else{
            RemoteGameSimple next = getItem(position + 1);
            if(next.league.toLowerCase().equalsIgnoreCase(item.league.toLowerCase()) && next.match_date.equalsIgnoreCase(item.match_date)){
                separator_down.setVisibility(View.VISIBLE);
            }else{
                separator_down.setVisibility(View.GONE);
            }
        }


        View league_header_parent = convertView.findViewById(R.id.league_header_parent);
        // The header shows on the first row and wherever the date changes from the previous row,
        // whatever the league.
        if(position==0){
            league_header_parent.setVisibility(View.VISIBLE);
        }else{
            RemoteGameSimple prevGame = getItem(position - 1);
            if(!prevGame.match_date.equalsIgnoreCase(item.match_date)){
                league_header_parent.setVisibility(View.VISIBLE);
            }else{
                league_header_parent.setVisibility(View.GONE);
            }
        }



        return convertView;
    }

}
