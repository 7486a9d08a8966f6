package com.talvarex.evrorex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.talvarex.evrorex.task.LicenseCheckLoader;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.Values;
import com.googleinappbilling.util.Base64;

/**
 * Binds to the licensing service, runs one license check when connected, and passes the signed
 * result to LicenseCheckLoader.
 */
public class LicenseChecker implements ServiceConnection {

    private final Context context;
    private ILicensingService licensingService;

    private final String packageName;

    /**
     * All LicenseCallback work is posted here, so it runs in order on one background thread.
     */
    private Handler handler;

    /**
     * Constructor of the LicenseChecker class.
     *
     * @param context Application context.
     */
    public LicenseChecker(Context context) {
        this.context = context;
        packageName = context.getPackageName();

        // Callbacks are posted to a background thread rather than the UI thread
        HandlerThread handlerThread = new HandlerThread("background thread");
        // The thread must be started first, because getLooper() returns null for a thread that has
        // not started.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Unbinds the licensing service from the service connection.
     */
    private void unbind() {
        // A reference is held only between connect and unbind or disconnect, so a repeated call
        // does nothing.
        if (licensingService != null) {
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.e(LicenseChecker.class.getSimpleName(), "Unable to unbind from licensing service (already unbound)");
            }

            licensingService = null;
        }
    }

    /**
     * Checks the current license status.
     */
    private void checkLicense() {
        // Called only from onServiceConnected, after licensingService is set. A RemoteException is
        // only logged and no check follows.
        try {
            licensingService.checkLicense(System.currentTimeMillis(), packageName, new LicenseCallback());
        } catch (RemoteException e) {
            Log.w(LicenseChecker.class.getSimpleName(), "RemoteException in checkLicense call.", e);
        }
    }

    /**
     * Binds this class to the licensing service.
     */
    public synchronized void bindLicenseService() {
        // Synchronized with the connection callbacks. Any failure, including decoding or a
        // SecurityException from binding, is reported and no check runs.
        Log.i(LicenseChecker.class.getSimpleName(), "Binding to licensing service.");

        try {
            Values value = Values.getInstance();

            // Both the intent action and the target package come from Base64-decoded values in
            // Values.
            Intent serviceIntent = new Intent(new String(Base64.decode(value.licensingKey()))).setPackage(new String(Base64.decode(value.packageLicensingKey())));

            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Callback function called after binding to the service is complete.
     *
     * @param name    Component name of the service that has been connected to.
     * @param service Service that we are connected to.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        // Runs on the main thread, and the check starts as soon as the binder arrives.
        licensingService = ILicensingService.Stub.asInterface(service);
        checkLicense();
    }

    /**
     * Callback function called when service disconnects.
     *
     * @param name Name of the component that disconnected.
     */
    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        Log.w(LicenseChecker.class.getSimpleName(), "Service unexpectedly disconnected.");

        // The binding stays registered here, so the system may reconnect and call
        // onServiceConnected again, which starts another check.
        licensingService = null;
    }

    /* ------------------------------------------------------------------------
     * License Call Back Class
     * ------------------------------------------------------------------------
     */
    private class LicenseCallback extends ILicenseResultListener.Stub {

        private Runnable retryRunnable;

        /**
         * Binder stub that the service calls with the result; building it schedules a task on the
         * handler 1000 ms later.
         */
        public LicenseCallback() {
            scheduleTimeout();
        }

        private void scheduleTimeout() {
            handler.postDelayed(retryRunnable, 1000);
        }

        /**
         * Runs on a binder thread. The result is handed over 1000 ms later on the handler, while
         * unbind() runs at once.
         */
        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Array order is signedData first, then signature; responseCode is not
                    // included.
                    String[] results = {signedData, signature};
                    LicenseCheckLoader licenseCheckLoader = new LicenseCheckLoader(context);
                    licenseCheckLoader.execute(results);
                }
            }, 1000);
            unbind();
        }
    }
}
