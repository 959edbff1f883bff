/*
 * When the platform reports a changed instance token, starts the token service to fetch and
 * register it.
 */
package com.talvolio.samplemeapp.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceListener extends InstanceIDListenerService{


    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmInstanceService.class);
        startService(intent);
    }
}
