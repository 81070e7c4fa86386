/*
 * Decides at startup whether to ask for ad consent. If the persisted int stored under "consent"
 * plus the package name is still 0, it attaches a ConsentFragment carrying the caller's listener.
 * Otherwise it calls the listener's onAdsConsentWasSaved right away.
 */
package com.evvirio.paradigm.helper.helpers;

import com.evvirio.paradigm.app.ui.ConsentFragment;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.google.ads.consent.ConsentForm;

public class AdsConsentWrapper {

    public static void initAdsConsent(BaseActivity activity, String gdpr_title, AdsConsentWrapperResponse listeners) {
        // show the consent screen unless the choice was already saved
        if (GlobalSingleton.getInstance().getIntPersistant("consent" + activity.getPackageName(), activity) == 0) {
            ConsentFragment frag = new ConsentFragment();
            // The listener is not called on this branch, so the callback is left to the fragment
            // that now holds it.
            frag.listeners = listeners;
            activity.addFragmentWithTag(frag, "FRAGMENT_CONSENT");
        } else {
            listeners.onAdsConsentWasSaved();
        }
    }

    public interface AdsConsentWrapperResponse {
        void onAdsConsentWasSaved();
    }

    private static ConsentForm form;

}
