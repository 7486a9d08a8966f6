/*
 * Runs each delivered intent on the IntentService worker thread by creating a
 * TokenRegistrationTask with this service and true, then calling sendTokenIfOnline; the intent's
 * contents are never read.
 */
package com.talvarex.evrorex.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.talvarex.evrorex.task.TokenRegistrationTask;

public class RegistrationService extends IntentService {

    public RegistrationService() {
        super(RegistrationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        new TokenRegistrationTask(RegistrationService.this, true).sendTokenIfOnline();
    }
}
