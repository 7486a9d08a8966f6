/*
 * Fetches subscription prices for the user's stored currency on a background thread, then works
 * out an offer discount and decides where HomeActivity starts. doInBackground reads the
 * "sku_currency" preference (empty if unset), runs the price request synchronously and hands the
 * body on to onPostExecute. Any exception is logged, and bottom navigation is set up on the UI
 * thread instead. onPostExecute writes limitedOfferPeriod and monthlyPrice on the activity only
 * when a result arrived, but the navigation step after it runs for a null result too.
 */
package com.talvarex.evrorex;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.SubscriptionPricesAndIdentifiers;
import com.talvarex.evrorex.utils.DeepLinkPrefs;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

class FetchGoldPricesTask extends CoroutineAsyncTask<Void, Void, SubscriptionPricesAndIdentifiers> {
    final HomeActivity outerActivity;

    FetchGoldPricesTask(HomeActivity act, String name) {
        super(name);
        this.outerActivity = act;
    }

    @Override
    public SubscriptionPricesAndIdentifiers doInBackground(Void... p) {
        try {
            String baseCurrency = UserPrefs.getInstance(outerActivity).getStringWithDefault("sku_currency", "");
            ApiServices services = ApiServiceFactory.devMobileV4ClService();
            HashMap<String, String> params = new HashMap<>();
            params.put("cur", baseCurrency);
            Call<SubscriptionPricesAndIdentifiers> call = services.getGoldPriceForSubscription(params);
            // execute() blocks until the reply arrives, which is why it runs here; body() is null
            // for an unsuccessful HTTP reply, so a null result can reach onPostExecute without any
            // exception.
            Response<SubscriptionPricesAndIdentifiers> response = call.execute();
            return response.body();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            outerActivity.runOnUiThread(() -> outerActivity.setupBottomNavigation());
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(SubscriptionPricesAndIdentifiers result) {
        super.onPostExecute(result);
        SubscriptionPricesAndIdentifiers goldPricesList = result;
        if (goldPricesList != null) {
            // Prices arrive as "<currency> <amount>"; compare the plans against twelve monthly payments
            String monthlyPriceStr = goldPricesList.getOneMonthPrice().split("\\s")[1];
            // This is the monthly plan's cost over a year, rounded to a whole number: "USD 4.99"
            // gives 4.99 × 12 = 59.88, stored as 60. A price string with no whitespace throws at
            // the split.
            int monthlyPrice = (int) Math.round(Double.parseDouble(monthlyPriceStr) * 12.0);
            String personalPriceStr = goldPricesList.getPersonalPrice().split("\\s")[1];
            String familyPriceStr = goldPricesList.getFamilyPrice().split("\\s")[1];
            // Each plan's discount is measured against that yearly figure: a personal price of
            // 39.99 gives round(39.99 × 100 / 60) = 67, so 100 − 67 = 33 percent.
            int personalPriceDiscountPercent = (int) (100 - Math.round(Double.parseDouble(personalPriceStr) * (100 / Double.parseDouble(String.valueOf(monthlyPrice)))));
            int familyPriceDiscountPercent = (int) (100 - Math.round(Double.parseDouble(familyPriceStr) * (100 / Double.parseDouble(String.valueOf(monthlyPrice)))));

            // The smaller of the two discounts is kept as text, so 33 and 40 give "33".
            outerActivity.limitedOfferPeriod = String.valueOf(Math.min(personalPriceDiscountPercent, familyPriceDiscountPercent));
            outerActivity.monthlyPrice = goldPricesList.getOneMonthPrice();

        }
        outerActivity.runOnUiThread(() -> {
            // && binds tighter than ||, so this reads as ((splogin and tcs) or smartreadingzone)
            // and a pending deep link.
            if ((outerActivity.referrer.contains("splogin") && outerActivity.referrer.contains("tcs") || outerActivity.referrer.contains("smartreadingzone")) && DeepLinkPrefs.isSrzDeepLinkPending()){
                outerActivity.handleDeferredPurchase();
            }
            else {
                // Returning from the lambda here also skips clearing the deep link and the update
                // check below.
                if (outerActivity.hasArticleHomeExtra() || outerActivity.hasUnlimitedFragmentExtra()) {
                    return;
                }
                outerActivity.selectInitialTab();
                DeepLinkPrefs.clearSrzDeepLink();
            }
            outerActivity.checkForAppUpdate();
        });
    }
}
