package app.billing;

public interface ConsumeCallback {

    void onConsumeFinished(com.android.billingclient.api.d_2 billingResult, boolean isRestore);
}
