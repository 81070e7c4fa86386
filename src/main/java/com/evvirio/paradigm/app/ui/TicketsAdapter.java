/*
 * Lists saved tickets, each cell showing a numbered title, a date, the total odd, the game count
 * and a delete button. Tapping delete only hands the ticket to the listener registered through
 * setDeleteListener. The delete method removes a ticket from the adapter and redraws the list.
 */
package com.evvirio.paradigm.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteTicket;

import java.util.List;

public class TicketsAdapter extends ArrayAdapter<RemoteTicket> {

    public interface onTicketDeleteListener {
        void onDeleteTicketTrigger(RemoteTicket ticket);
    }

    /**
     * Null until setDeleteListener is called; a delete tap before that throws
     * NullPointerException.
     */
    onTicketDeleteListener listener;

    public TicketsAdapter(Context context, int resource, List<RemoteTicket> tickets) {
        super(context, resource, tickets);

    }

    public void setDeleteListener(onTicketDeleteListener l) {
        listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_tickets, null);
        }

        TextView title = convertView.findViewById(R.id.title);
        TextView total_odd = convertView.findViewById(R.id.total_odd);
        TextView content = convertView.findViewById(R.id.content);
        TextView date = convertView.findViewById(R.id.date);

        RemoteTicket ticket = getItem(position);

        // Numbers count down from the list size: with 5 tickets, position 0 reads "Ticket 5" and
        // position 4 reads "Ticket 1".
        title.setText("Ticket " + (getCount() - position));
        // the date of the earliest game, set by MyTicketsFragment
        date.setText(ticket.f_match_date);

        total_odd.setText(ticket.getOdd());
        content.setText("Number of games: " + ticket.games.length);

        // A win value of "1", ignoring case, colours the odd yellow; anything else, null included,
        // sets white. Both branches set a colour so a recycled cell does not keep the previous
        // ticket's colour.
        if (ticket.win != null) {
            if (ticket.win.equalsIgnoreCase("1")) {
                total_odd.setTextColor(Color.parseColor("#ffe21f"));
            } else {
                total_odd.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            total_odd.setTextColor(Color.parseColor("#ffffff"));
        }

        TextView btn = convertView.findViewById(R.id.btn_delete);
        // The listener is reattached on every getView, so a recycled cell reports the ticket it
        // currently shows.
        btn.setOnClickListener((e) -> {
            listener.onDeleteTicketTrigger(ticket);
        });

        return convertView;
    }

    public void delete(RemoteTicket ticket) {
        remove(ticket);

        notifyDataSetChanged();
    }
}
