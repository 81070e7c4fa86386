/*
 * Shows two consent buttons; either one stores the choice, removes this fragment by its tag and
 * then calls the listener.
 */
package com.evvirio.paradigm.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.helpers.AdsConsentWrapper;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;

/**
 * Asks once for personalised or non-personalised ads. The caller sets listeners before adding it.
 */
public class ConsentFragment extends BaseFragment {
    public AdsConsentWrapper.AdsConsentWrapperResponse listeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_consent, container, false);
        // Personalised stores npa "0" with consent 1, non-personalised stores npa "1" with consent
        // 2.
        rootView.findViewById(R.id.btn_personalized).setOnClickListener(v -> saveConsent("0", 1));
        rootView.findViewById(R.id.btn_non_personalized).setOnClickListener(v -> saveConsent("1", 2));
        return rootView;
    }

    private void saveConsent(String npa, int consent) {
        // Both values are written before the fragment closes and the listener runs, so the
        // listener can read the new choice.
        GlobalSingleton.setStringPersistant(npa, "npa", getActivity());
        GlobalSingleton.setIntPersistant(consent, "consent" + getActivity().getPackageName(), getActivity());
        clearFragmentByTag("FRAGMENT_CONSENT");
        // listeners must be set before any click, or this call throws.
        listeners.onAdsConsentWasSaved();
    }
}
