// Stand-in for the Play licensing service's result callback (com.android.vending.licensing).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILicenseResultListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process yields null here, whereas an AIDL-generated Stub wraps
            // it in a Proxy.
            return (ILicenseResultListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
