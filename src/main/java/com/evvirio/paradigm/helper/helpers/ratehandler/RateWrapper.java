/*
 * Counts calls to checkForRate in the preferences file "fgwr4t6566678w" and shows RateDialog when
 * the count reaches exactly seven. A rating above 3 sets a flag that stops all later prompts and
 * opens AppUtils.rateUs. A lower rating sets the counter to -15, and Later sets it to -5, which
 * delays the next prompt to 22 or 12 further calls.
 */
package com.evvirio.paradigm.helper.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.storage.RateRefreshClickEvent;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {



    public static final int DELTA_OPENS_RATE = 7;

    public static final int getRateCounter(Context context){
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getInt("qwfertghyj35", 0);
    }

    public static void checkForRate(Context context){
        SharedPreferences prefs = context.getSharedPreferences("fgwr4t6566678w",Context.MODE_PRIVATE);

        // This flag is set only by a submitted rating above 3, and once it is set, prompts stop
        // for good.
        if (prefs.getBoolean("fewfr345",false)){
            return;
        }

        int rateCounter = getRateCounter(context);
        rateCounter +=1;


        // The test is for equality, so the count must land exactly on 7; starting from 0, the
        // seventh call shows the dialog.
        if (rateCounter == DELTA_OPENS_RATE){
            showRate(context);

            // Resetting to 0 here means a prompt closed without a button tap comes back after
            // seven more calls; the listeners overwrite this value when a button is used.
            prefs.edit().putInt("qwfertghyj35", 0).apply();

        }
        else
            prefs.edit().putInt("qwfertghyj35", rateCounter).apply();

    }



    public static void showRate(Context context){
        new RateDialog(context).setListeners(new RateDialog.RateDialogListeners() {
            @Override
            public void onSubmit(int starCount) {
                // Only 4 or 5 stars set the flag and go to AppUtils.rateUs; 1 to 3 show a toast
                // and push the counter back to -15.
                if (starCount > 3){
                    context.getSharedPreferences("fgwr4t6566678w",Context.MODE_PRIVATE).edit().putBoolean("fewfr345",true).apply();
                    AppUtils.rateUs(context);
                }
                else{
                    Toast.makeText(context,"Thanks for your feedback", Toast.LENGTH_LONG).show();
                    context.getSharedPreferences("fgwr4t6566678w",Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -15).apply();
                }

                // Posts RateRefreshClickEvent on the default EventBus after either outcome, so
                // subscribers can react.
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int starCount) {
                // -5 means the next prompt comes after 12 more checkForRate calls.
                context.getSharedPreferences("fgwr4t6566678w",Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -5).apply();

                EventBus.getDefault().post(new RateRefreshClickEvent());
            }
        }).show();
    }

}
