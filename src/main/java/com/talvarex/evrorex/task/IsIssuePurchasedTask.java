/*
 * Asks the purchase-check API whether a user has bought an issue and passes the result to a
 * listener. checkPurchase stores the listener and token in fields, then executes with nine strings
 * in a fixed order that checkIssuePurchased maps onto the call's positional arguments.
 * AnalyticsConfig.useTestKey chooses between the dev and production endpoints. A failed response
 * or an exception is reported to EventTracker with the request URL and gives a null result, which
 * the listener also receives.
 */
package com.talvarex.evrorex.task;

import android.os.Build;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class IsIssuePurchasedTask extends CoroutineAsyncTask {

    private IsIssuePurchasedListener listener;
    /**
     * Read inside checkIssuePurchased rather than passed in params, so it must be set before
     * execute runs.
     */
    private String token;

    public interface IsIssuePurchasedListener {
        void onPurchaseChecked(IsIssuePurchased result);
    }

    public IsIssuePurchasedTask(String taskName) {
        super(taskName);
    }

    public IsIssuePurchased checkIssuePurchased(String... params) {
        ApiServices service = ApiServiceFactory.servicesHost();
        Call<IsIssuePurchased> call = null;

        try {
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.isEmpty())
                lang = "en";

            if (AnalyticsConfig.useTestKey) {
                // Array positions map as: [7] device id, [0] language code, [1] product id, [2]
                // subscription id, [8] currency, [3] amount, [4] platform, [5] user id, [6]
                // edition id; the other values are fixed constants.
                call = service.getIsUserPurchasedDevPost(
                        params[7], "1", params[0], params[1],
                        params[2], params[8], "0", params[3],
                        deviceModel, "android", params[4], params[5],
                        params[6], "500", lang, token
                );
            } else {
                call = service.getIsUserPurchasedPost(
                        params[7], "1", params[0], params[1],
                        params[2], params[8], "0", params[3],
                        deviceModel, "android", params[4], params[5],
                        params[6], "500", lang, token
                );
            }

            Response<IsIssuePurchased> response = call.execute();

            // A non-2xx status or empty body is reported with its HTTP code and the request URL,
            // then the method falls through to return null.
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            } else {
                String statusCode = String.valueOf(response.code());
                String apiUrl = response.raw().request().url().toString();

                new EventTracker()
                        .trackError(
                                new Exception("IsIssuePurchased API failed | API URL: " + apiUrl),
                                statusCode,
                                apiUrl
                        );
            }

        } catch (Exception e) {
            // The URL is "UNKNOWN" only when the exception came before the call was created.
            String apiUrl = (call != null)
                    ? call.request().url().toString()
                    : "UNKNOWN";

            new EventTracker()
                    .trackError(
                            new Exception(e.getMessage() + " | API URL: " + apiUrl),
                            "EXCEPTION",
                            apiUrl
                    );
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return checkIssuePurchased((String[]) params);
    }

    public void checkPurchase(
            String deviceId,
            String langCode,
            String productId,
            String subscriptionId,
            String amount,
            String currency,
            String platform,
            String userId,
            String editionId,
            String token,
            IsIssuePurchasedListener listener
    ) {
        // Both fields are set before execute because the background step reads the token field and
        // the completion step reads the listener.
        this.listener = listener;
        this.token = token;

        // a String[]: doInBackground casts its parameters to one
        execute(new String[]{
                langCode,
                productId,
                subscriptionId,
                amount,
                platform,
                userId,
                editionId,
                deviceId,
                currency
        });
    }

    /**
     * Called with null when the check failed, so listeners must handle a null result.
     */
    public void onPostExecute(IsIssuePurchased result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPurchaseChecked(result);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((IsIssuePurchased) result);
    }
}
