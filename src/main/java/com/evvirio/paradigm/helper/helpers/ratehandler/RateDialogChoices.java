/*
 * Shows a borderless dialog whose single Submit button reports currentChoice to the listener and
 * then closes. currentChoice starts at 0, and nothing in this class changes it, so Submit passes
 * 0.
 */
package com.evvirio.paradigm.helper.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.evvirio.paradigm.R;

public class RateDialogChoices extends Dialog {
    Context context;


    public RateDialogChoices(Context context) {
        super(context);
        this.context = context;
    }


    private int currentChoice = 0;
    private RateDialogChoicesListeners listeners;



    public interface RateDialogChoicesListeners {
        void onSubmit(int choice);
    }

    /**
     * Returns this so the caller can chain show(). listeners must be set before Submit is tapped,
     * because it is called without a null check.
     */
    public RateDialogChoices setListeners(RateDialogChoicesListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request must precede setContentView, and the transparent background leaves
        // only the layout visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_dialog_choices_b);




        // Dismissing by back or an outside tap does not call onSubmit.
        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            listeners.onSubmit(currentChoice);
            cancel();
        });
    }

}
