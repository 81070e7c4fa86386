// Stand-in for a device with Google Play services: a Robolectric shadow whose
// GoogleApiAvailability answers SUCCESS (Robolectric alone answers SERVICE_INVALID).
package com.evvirio.paradigm.stub;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
