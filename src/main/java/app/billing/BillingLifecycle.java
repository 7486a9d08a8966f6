/*
 * Wraps a Google Play Billing client for an activity: it builds and connects the client, launches
 * one-time and subscription purchase flows, consumes completed one-time purchases, and reports
 * outcomes through PurchaseCallback, BillingCallback and ConsumeCallback. initialize must run
 * first, because billingClient stays null until then, and connect reuses the BillingCallback that
 * initialize stored. Readiness is reported only through onBillingReady. Purchase results come back
 * asynchronously in onPurchasesUpdated, and each launch method first resets the last-seen response
 * code and purchase state that it uses to drop repeated callbacks. Completed non-renewing
 * purchases pass through processPurchases to consumePurchase, whose success notifies the consume
 * and purchase callbacks, and queryPurchases replays that path for purchases the store already
 * holds.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Every client this class builds registers this object as its purchases listener, so all purchase
 * results, from any client, arrive in onPurchasesUpdated.
 */
public class BillingLifecycle implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Used to build every BillingClient; set once by either constructor and never replaced.
     */
    private final Context context;
    /**
     * Replaced by a new client each time initialize or connect runs; methods that touch it throw
     * NullPointerException if called before either.
     */
    private BillingClient billingClient;
    /**
     * Read only for log text through getLocalClassName, so it must be set before any of those log
     * lines run.
     */
    private Activity activity;
    /**
     * Last response code handled by onPurchasesUpdated; together with lastPurchaseState it lets a
     * repeated callback with the same outcome be ignored. Both launch methods reset it before
     * starting a flow.
     */
    private int lastResponseCode = -5;
    /**
     * Purchase state of the first purchase in the last OK callback that carried a list.
     */
    private int lastPurchaseState = -1;
    private int setupResponseCode = -1;
    /**
     * Shared instance for getInstance; volatile so a thread that skips the lock still sees a fully
     * built object.
     */
    private static volatile BillingLifecycle instance;
     /**
      * Set from the activity passed to initialize; receives every purchase outcome.
      */
     PurchaseCallback purchaseListener;
     /**
      * Stored so connect can report readiness to the callback that initialize received.
      */
     private BillingCallback setupCallback;
     /**
      * Set by queryPurchases and stays null until then; consumePurchase notifies it after each
      * successful consume.
      */
     private ConsumeCallback consumeCallback;


    /**
     * Stores only the context; purchaseListener, setupCallback and the client stay null until
     * initialize runs.
     */
    public BillingLifecycle(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh client and starts connecting; onBillingReady fires only when setup returns
     * OK, and a failed setup or a disconnect is only logged. enableCallback is unboxed, so passing
     * null throws NullPointerException.
     */
    public void initialize (BillingCallback billingCallback, Activity context,Boolean enableCallback) {
        Log.d("BillingLifecycle", "ON_CREATE");
        // The activity must also implement PurchaseCallback, otherwise this cast throws
        // ClassCastException before any client is built.
        purchaseListener = (PurchaseCallback) context;
        setupCallback = billingCallback;
        activity = context;
        if(enableCallback) {
            // With enableCallback true, user-choice billing is turned on, and a user who picks the
            // alternative billing path is forwarded to billingCallback.onAlternateBilling.
            billingClient = BillingClient.newBuilder(this.context)
                    .setListener(this)
                    .enableUserChoiceBilling(client1 -> {
                        billingCallback.onAlternateBilling();
                    })
                    .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams
                            .newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        else{
            // Same client without user-choice billing; both branches enable pending one-time
            // purchases, so onPurchasesUpdated can receive purchases that are not yet PURCHASED.
            billingClient = BillingClient.newBuilder(this.context)
                    .setListener(this)
                    .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams
                            .newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        Log.e("hashbilling",this.billingClient.hashCode()+activity.getLocalClassName());

        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            // Setup completes asynchronously, so callers must wait for onBillingReady before
            // launching flows or querying purchases.
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    Log.d("BillingLifecycle", "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setupResponseCode=billingResult.getResponseCode();
                        Log.e("hashbilling",String.valueOf(billingClient.hashCode()+activity.getLocalClassName()));

                        billingCallback.onBillingReady();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logged; no reconnect happens here. queryPurchases is the path that
                    // builds a new client through connect when the current one is not ready.
                    Log.d("BillingLifecycle", "onBillingServiceDisconnected");
                }
            });
        }
    }

    public BillingClient getClient(){

        return billingClient;
    }

    /**
     * Double-checked locking on the class object. The shared instance is built from this object's
     * context and gets no client of its own until initialize or connect is called on it.
     */
    public  BillingLifecycle getInstance() {
        if (instance == null) {
            synchronized (BillingLifecycle.class) {
                if (instance == null) {
                    instance = new BillingLifecycle(context);
                }
            }
        }
        return instance;
    }
    /**
     * True only for connection states 1 and 2, and false when no client has been built yet.
     */
    public boolean isReady() {
        return (billingClient != null)
                && ((billingClient.getConnectionState() == 2)
                || (billingClient.getConnectionState() == 1));
    }

    /**
     * Returns DEVELOPER_ERROR without contacting the store when the details are null, or when a
     * subscription has no offers or an empty first token. Otherwise it returns the code from
     * starting the flow, and the purchase result itself arrives later in onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, com.android.billingclient.api.ProductDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        // Resetting both values keeps the first callback of this flow from matching the previous
        // flow's outcome and being dropped as a repeat.
        lastResponseCode = -5;
        lastPurchaseState = -1;
        if (skuDetails == null) {
            Log.e("BillingLifecycle", "launchBillingFlow: skuDetails is null");
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }

        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails);

        // Subscriptions need an offer token, while one-time products are launched without one. The
        // type is compared with "subs" ignoring case.
        if ("subs".equalsIgnoreCase(skuDetails.getProductType())) {
            List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
            if (offerDetails == null || offerDetails.isEmpty()) {
                Log.e("BillingLifecycle", "launchBillingFlow: Subscription offer details list is null or empty");
                return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
            }

            // The offer the store lists first is always used; with a base plan and a trial offer,
            // only the one at index 0 can be bought here.
            String selectedOfferToken = offerDetails.get(0).getOfferToken(); // Select the first offer
            Log.d("BillingLifecycle", "launchBillingFlow: offerToken = " + selectedOfferToken);
            if (selectedOfferToken.isEmpty()) {
                Log.e("BillingLifecycle", "launchBillingFlow: Offer token is empty");
                return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
            }
            paramsBuilder.setOfferToken(selectedOfferToken);
        }

        ImmutableList<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(paramsBuilder.build());

        // The account and profile ids are attached to the purchase and are passed through
        // unchecked, so null values go to the builder as they are.
        com.android.billingclient.api.BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .build();

        // The flow runs on the activity passed in, not on the stored one.
        com.android.billingclient.api.BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int response = billingResult.getResponseCode();

        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + response + " " + billingResult.getDebugMessage());
        return response;
    }

    /**
     * Launching the billing flow for replacing an existing subscription.
     *
     * @param activity               the instance of the activity which triggered the billing flow.
     * @param skuDetails             the subscription to be purchased.
     * @param obfuscatedAccountId    obfuscated account id passed to the billing flow
     * @param obfuscatedProfileId    obfuscated profile id passed to the billing flow
     * @param oldPurchaseToken       purchase token of the existing purchase
     * @return the billing response code
     */
    public int launchSubscriptionFlow(Activity activity,com.android.billingclient.api.ProductDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId, String oldPurchaseToken) {
        lastResponseCode = -5;
        lastPurchaseState = -1;
        // Unlike launchBillingFlow, this does no null or empty check, so a product without offer
        // details throws here, and again the first offer is the one used.
        String selectedOfferToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

        // The old purchase token names the subscription being replaced; the replacement mode is
        // passed as the raw value 2.
        com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams subParams = com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
                .newBuilder()
                .setOldPurchaseToken(oldPurchaseToken)
                .setSubscriptionReplacementMode(2)
                .build();

        ImmutableList<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
                                .newBuilder()
                                .setProductDetails(skuDetails)
                                .setOfferToken(selectedOfferToken)
                                .build()
                );

        com.android.billingclient.api.BillingFlowParams subBillingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .setSubscriptionUpdateParams(subParams)
                .build();
        // Launch the billing flow
        if(!billingClient.isReady()){
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");


        }
        com.android.billingclient.api.BillingResult billingResult = billingClient.launchBillingFlow(activity, subBillingFlowParams);
        int response = billingResult.getResponseCode();

        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + response + " " + billingResult.getDebugMessage());
        return response;
    }

    /**
     * Queries Purchase list.
     */

    public void queryPurchases(ConsumeCallback callback) {
        // Stored so that each consume triggered by this query reports to this callback.
        consumeCallback=callback;
        // connect replaces billingClient with a new client whose setup finishes asynchronously,
        // and the queries below are issued on that new client straight away.
        if (!billingClient.isReady()) {
            connect();
        }
        Log.d("BillingLifecycle", "queryPurchases: INAPP");
        // One-time purchases: on a zero response code, each PURCHASED entry is consumed through
        // processPurchases. Other codes are ignored.
        billingClient.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                 new com.android.billingclient.api.PurchasesResponseListener() {
                     @Override public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                         if(billingResult.getResponseCode()==0) {
                             processPurchases(purchases);
                         }
                     }
                 });
        // The subscription query runs only when the current client reports the subscriptions
        // feature as supported.
        if (areSubscriptionsSupported2()) {
            Log.d("BillingLifecycle", "queryPurchases: SUBS");
            billingClient.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                     new com.android.billingclient.api.PurchasesResponseListener() {
                         @Override public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                            // Only the first subscription returned is examined, and it is reported
                            // only if it is not acknowledged. For example, with two subscriptions
                            // where the first is acknowledged, nothing is reported and the else
                            // branch logs.
                            if(purchaseListener!=null && purchases != null &&!(purchases.size()==0)&&!((Purchase) purchases.get(0)).isAcknowledged()) {
                                purchaseListener.onPurchaseComplete((Purchase) purchases.get(0));
                                Log.e("billingInterfaces",String.valueOf(purchaseListener.hashCode()));
                                Log.e("billingInterfacesa",purchaseListener.toString());
                            }
                            else{
                                Log.d("billingInterfaces","billing interface Null");
                                Log.e("billingInterfacesa",activity.getLocalClassName());
                            }
                         }
                     });
        }
    }

    /*
     * Receives purchase updates from the billing client.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Any exception thrown inside, including one from a listener callback, is caught and
        // printed here, so it never propagates back into the billing client.
        try {
            if (billingResult == null) {
                Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            // Drops a repeat: the same code as last time with either no purchases or the same
            // first-purchase state. For example, after OK with a PENDING purchase, a second OK
            // with it still PENDING returns here, but one that became PURCHASED goes through.
            if(lastResponseCode == responseCode && (purchases == null || lastPurchaseState == ((Purchase)purchases.get(0)).getPurchaseState())) {
                return;
            }
            // Recorded before the switch, so even codes the switch ignores count for the next
            // repeat check.
            lastResponseCode = responseCode;


            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    // An OK result without a list is handed to onPurchasesReceived with null
                    // purchases.
                    if(purchases == null){
                        purchaseListener.onPurchasesReceived( billingResult, purchases);
                        return;
                    }
                    // Only the first purchase's state is tracked, even when the list holds
                    // several.
                    lastPurchaseState = ((Purchase) purchases.get(0)).getPurchaseState();
                    // A non-auto-renewing first purchase that is PURCHASED sends the whole list to
                    // be consumed, and the listener hears about it only after a successful
                    // consume. Pending or auto-renewing purchases go to onPurchaseComplete
                    // straight away.
                    if(!((Purchase) purchases.get(0)).isAutoRenewing()){
                        if(((Purchase) purchases.get(0)).getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            processPurchases(purchases);
                            return;
                        }else{
                            purchaseListener.onPurchaseComplete((Purchase) purchases.get(0));
                        }
                    }else {
                        purchaseListener.onPurchaseComplete((Purchase) purchases.get(0));
                    }
                    break;

                // Each of these codes, including the raw -3, passes the original result and list
                // to onPurchasesReceived for the listener to handle.
                case -3:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.USER_CANCELED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                        :purchaseListener.onPurchasesReceived( billingResult, purchases);
                    Log.i("BillingLifecycle", "onPurchasesUpdated:" + responseCode);
                    break;

                // Other codes produce no callback, although lastResponseCode has already been
                // updated.
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw list is cast to List<Purchase>. Each PURCHASED entry is consumed and other states,
     * such as PENDING, are skipped.
     */
    private void processPurchases(List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                consumePurchase(purchase);
            }
        }
    }
/*
             * Check whether the app supports native Google Play Subscriptions
             * @return true if supports native Google Play Subscriptions.
*/

    public boolean areSubscriptionsSupported2() {

        // This is a synchronous query on the current client. A non-OK code is logged and makes the
        // method return false.
        int responseCode = billingClient.isFeatureSupported( "subscriptions").getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingLifecycle", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /*
     *  Consumes the given purchase.
     */

    public void consumePurchase(Purchase purchase) {

        // Consuming by purchase token uses up a one-time purchase so the same product can be
        // bought again.
        com.android.billingclient.api.ConsumeParams consumeParams =
                com.android.billingclient.api.ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        com.android.billingclient.api.ConsumeResponseListener listener = new com.android.billingclient.api.ConsumeResponseListener() {

            @Override
            public void onConsumeResponse( com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                String response_message = billingResult.getDebugMessage();
                int response_code = billingResult.getResponseCode();
                // On OK, the consume callback is told first with isRestore false, then the
                // purchase listener gets onPurchaseComplete. On any other code neither is called
                // and only the final log runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(consumeCallback != null){
                        consumeCallback.onConsumeFinished(billingResult,false);
                    }
                    if(purchaseListener!=null) {
                        Log.e("billingInterfaces",String.valueOf(purchaseListener.hashCode()));
                        Log.e("billingInterfacesa",purchaseListener.toString());
                        purchaseListener.onPurchaseComplete(purchase);
                    }
                    else{
                        Log.d("billingInterfaces","billing interface Null");
                        Log.e("billingInterfacesa",activity.getLocalClassName());
                    }

                }
                Log.d("BillingLifecycle", "consumePurchase: " +response_code+" "+response_message);

            }

        };
        /*
         *  Do the consumption
         */

        billingClient.consumeAsync(consumeParams, listener );

    }


    /**
     * Builds a new billing client and starts its connection.
     */

    public void connect() {
        // Unlike initialize, this builds the client without user-choice billing and reports
        // readiness to setupCallback, so initialize must have run before setup finishes. It does
        // not change purchaseListener.
        Log.d("BillingLifecycle", "ON_CREATE");
        // Start listening for purchases as soon as the client is built.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    Log.d("BillingLifecycle", "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setupResponseCode=billingResult.getResponseCode();
                        Log.e("hashbilling",String.valueOf(billingClient.hashCode()));
                        setupCallback.onBillingReady();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logged; the client is not rebuilt here.
                    Log.d("BillingLifecycle", "onBillingServiceDisconnected");
                }
            });
        }
    }
    /**
     * Ends the current client's connection. The log message states that a client is single-use, so
     * initialize or connect must build a new one before the billing methods are used again.
     */
    public void closeConnection() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        if(billingClient!=null&&(billingClient.getConnectionState()!=3||billingClient.getConnectionState()!=0)) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            Log.e("hashbillingd",String.valueOf(billingClient.hashCode()+activity.getLocalClassName()));
            billingClient.endConnection();
        }
    }

    /**
     * Also stores an activity for log text; the callbacks and the client stay null until
     * initialize runs.
     */
    public BillingLifecycle(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
