/*
 * Shows a borderless five-star rating dialog. Tapping a star sets the rating and redraws the
 * stars. Submit forwards the rating only after a star has been tapped, while Later forwards
 * whatever rating is current. setListeners must be called before the buttons are used, because
 * listeners is called without a null check. Only the Later button reaches onCancel; closing the
 * dialog with back or an outside tap calls neither callback.
 */
package com.evvirio.paradigm.helper.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvirio.paradigm.R;

public class RateDialog extends Dialog {
    Context context;


    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * -1 means no star has been chosen yet; after a tap, the value is 1 to 5.
     */
    private int currentRating = -1;
    private RateDialogListeners listeners;



    public interface RateDialogListeners {
        void onSubmit(int rating);
        void onCancel(int rating);
    }

    public RateDialog setListeners(RateDialogListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // #00000000 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_popup_b);

        final ImageView[] stars = {
                findViewById(R.id.img_s1),
                findViewById(R.id.img_s2),
                findViewById(R.id.img_s3),
                findViewById(R.id.img_s4),
                findViewById(R.id.img_s5)
        };

        // Draws zero stars, then keeps -1 so Submit waits for a star to be tapped.
        refreshRatingStars(stars, 0);
        currentRating = -1;

        for (int i = 0; i < stars.length; i++) {

            // The lambda needs an effectively final copy of i; tapping the third star (i = 2) sets
            // a rating of 3.
            final int finalI = i;
            stars[i].setOnClickListener(view -> {
                refreshRatingStars(stars, finalI + 1);
            });
        }


        findViewById(R.id.btn_later).setOnClickListener(view -> {
            listeners.onCancel(currentRating);
            // Cancel reports whatever rating is current, which can be -1.
            cancel();
        });

        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            // Taps on Submit are ignored until a star is chosen.
            if (currentRating != -1) {
                listeners.onSubmit(currentRating);
                cancel();
            }
        });
    }

    /**
     * Stores numStars as the current rating and fills every star below that index. For example,
     * numStars 3 fills indexes 0–2 and empties 3–4, and numStars 0 empties all five.
     */
    private void refreshRatingStars(ImageView[] stars, int numStars){
        currentRating = numStars;
        for (int i=0; i<stars.length; i++){
            stars[i].setVisibility(View.VISIBLE);
            if (i >= numStars)
                stars[i].setImageResource(R.drawable.star_empty);
            else
                stars[i].setImageResource(R.drawable.star);
        }
    }

}
