// Stand-in for the Play licence server that LicenseChecker binds to (com.android.vending.licensing):
// it always refuses. Every check is answered NOT_LICENSED, with response data in the licence
// service's "code|nonce|package|versionCode|userId|timestamp" form and no signature, since it
// holds no signing key. A host (a test, or Robolectric's bindService set-up) hands out its binder.
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class RefusingLicensingService extends Service {

    public static final int NOT_LICENSED = 0x1;

    private final ILicensingService.Stub binder = new ILicensingService.Stub() {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
                throws RemoteException {
            String responseData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|0||"
                    + System.currentTimeMillis();
            listener.verifyLicense(NOT_LICENSED, responseData, "");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
