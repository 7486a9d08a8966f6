package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

public class BillingLifecycle implements m7.j_2 {

    private final Context context;
    private BillingClient billingClient;
    private Activity activity;
    private int lastResponseCode = -5;
    private int lastPurchaseState = -1;
    private int setupResponseCode = -1;
    private static volatile BillingLifecycle instance;
     PurchaseCallback purchaseListener;
     private BillingCallback setupCallback;
     private ConsumeCallback consumeCallback;


    public BillingLifecycle(Context context) {
        this.context = context;
    }

    public void initialize (BillingCallback billingCallback, Activity context,Boolean enableCallback) {
        Log.d("BillingLifecycle", "ON_CREATE");
        purchaseListener = (PurchaseCallback) context;
        setupCallback = billingCallback;
        activity = context;
        if(enableCallback) {
            billingClient = BillingClient.h(this.context)
                    .d(this)
                    .c(client1 -> {
                        billingCallback.onUserChoiceBilling();
                    })
                    .b(com.android.billingclient.api.e_2
                            .c().b().a())
                    .a();
        }
        else{
            billingClient = BillingClient.h(this.context)
                    .d(this)
                    .b(com.android.billingclient.api.e_2
                            .c().b().a())
                    .a();
        }
        Log.e("hashbilling",this.billingClient.hashCode()+activity.getLocalClassName());

        if (!billingClient.f()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.k(new m7.b_2() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.d_2 billingResult) {
                    Log.d("BillingLifecycle", "onBillingSetupFinished: " + billingResult.c() + " " + billingResult.a());
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        setupResponseCode=billingResult.c();
                        Log.e("hashbilling",String.valueOf(billingClient.hashCode()+activity.getLocalClassName()));

                        billingCallback.onSetupFinished();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("BillingLifecycle", "onBillingServiceDisconnected");
                }
            });
        }
    }

    public BillingClient getClient(){

        return billingClient;
    }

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
    public boolean isReady() {
        return (billingClient != null)
                && ((billingClient.d() == 2)
                || (billingClient.d() == 1));
    }

    public int launchBillingFlow(Activity activity, com.android.billingclient.api.f_2 skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        lastResponseCode = -5;
        lastPurchaseState = -1;
        if (skuDetails == null) {
            Log.e("BillingLifecycle", "launchBillingFlow: skuDetails is null");
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }

        com.android.billingclient.api.c_2.b_2.a_2 paramsBuilder = com.android.billingclient.api.c_2.b_2.a().c(skuDetails);

        if ("subs".equalsIgnoreCase(skuDetails.d())) {
            List<com.android.billingclient.api.f_2.e_2> offerDetails = skuDetails.e();
            if (offerDetails == null || offerDetails.isEmpty()) {
                Log.e("BillingLifecycle", "launchBillingFlow: Subscription offer details list is null or empty");
                return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
            }

            String selectedOfferToken = offerDetails.get(0).b(); // Select the first offer
            Log.d("BillingLifecycle", "launchBillingFlow: offerToken = " + selectedOfferToken);
            if (selectedOfferToken.isEmpty()) {
                Log.e("BillingLifecycle", "launchBillingFlow: Offer token is empty");
                return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
            }
            paramsBuilder.b(selectedOfferToken);
        }

        ImmutableList<com.android.billingclient.api.c_2.b_2> productDetailsParamsList =
                ImmutableList.of(paramsBuilder.a());

        com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
                .d(productDetailsParamsList)
                .b(obfuscatedAccountId)
                .c(obfuscatedProfileId)
                .a();

        com.android.billingclient.api.d_2 billingResult = billingClient.g(activity, billingFlowParams);
        int response = billingResult.c();

        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + response + " " + billingResult.a());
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
    public int launchSubscriptionFlow(Activity activity,com.android.billingclient.api.f_2 skuDetails, String obfuscatedAccountId, String obfuscatedProfileId, String oldPurchaseToken) {
        lastResponseCode = -5;
        lastPurchaseState = -1;
        String selectedOfferToken = skuDetails.e().get(0).b();

        com.android.billingclient.api.c_2.c_3 subParams = com.android.billingclient.api.c_2.c_3
                .a()
                .b(oldPurchaseToken)
                .d(2)
                .a();

        ImmutableList<com.android.billingclient.api.c_2.b_2> productDetailsParamsList =
                ImmutableList.of(
                        com.android.billingclient.api.c_2.b_2
                                .a()
                                .c(skuDetails)
                                .b(selectedOfferToken)
                                .a()
                );

        com.android.billingclient.api.c_2 subBillingFlowParams = com.android.billingclient.api.c_2.a()
                .b(obfuscatedAccountId)
                .c(obfuscatedProfileId)
                .d(productDetailsParamsList)
                .e(subParams)
                .a();
        // Launch the billing flow
        if(!billingClient.f()){
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");


        }
        com.android.billingclient.api.d_2 billingResult = billingClient.g(activity, subBillingFlowParams);
        int response = billingResult.c();

        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + response + " " + billingResult.a());
        return response;
    }

    /**
     * Queries Purchase list.
     */

    public void queryPurchases(ConsumeCallback callback) {
        consumeCallback=callback;
        if (!billingClient.f()) {
            connect();
        }
        Log.d("BillingLifecycle", "queryPurchases: INAPP");
        billingClient.j(m7.k_2.a().b("inapp").a(),
                 new m7.i_2() {
                     @Override public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
                         if(billingResult.c()==0) {
                             processPurchases(purchases);
                         }
                     }
                 });
        if (areSubscriptionsSupported2()) {
            Log.d("BillingLifecycle", "queryPurchases: SUBS");
            billingClient.j( m7.k_2.a().b("subs").a(),
                     new m7.i_2() {
                         @Override public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
                            if(purchaseListener!=null && purchases != null &&!(purchases.size()==0)&&!((Purchase) purchases.get(0)).i()) {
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
    public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
        try {
            if (billingResult == null) {
                Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
                return;
            }

            int responseCode = billingResult.c();
            if(lastResponseCode == responseCode && (purchases == null || lastPurchaseState == ((Purchase)purchases.get(0)).d())) {
                return;
            }
            lastResponseCode = responseCode;


            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if(purchases == null){
                        purchaseListener.onPurchasesReceived( billingResult, purchases);
                        return;
                    }
                    lastPurchaseState = ((Purchase) purchases.get(0)).d();
                    if(!((Purchase) purchases.get(0)).j()){
                        if(((Purchase) purchases.get(0)).d() == Purchase.PurchaseState.PURCHASED){
                            processPurchases(purchases);
                            return;
                        }else{
                            purchaseListener.onPurchaseComplete((Purchase) purchases.get(0));
                        }
                    }else {
                        purchaseListener.onPurchaseComplete((Purchase) purchases.get(0));
                    }
                    break;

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

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processPurchases(List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if(purchase.d()==Purchase.PurchaseState.PURCHASED) {
                consumePurchase(purchase);
            }
        }
    }
/*
             * Check whether the app supports native Google Play Subscriptions
             * @return true if supports native Google Play Subscriptions.
*/

    public boolean areSubscriptionsSupported2() {

        int responseCode = billingClient.e( "subscriptions").c();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingLifecycle", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /*
     *  Consumes the given purchase.
     */

    public void consumePurchase(Purchase purchase) {

        m7.d_2 consumeParams =
                m7.d_2.b()
                        .b(purchase.e())
                        .a();

        m7.e_2 listener = new m7.e_2() {

            @Override
            public void a( com.android.billingclient.api.d_2 billingResult, String purchaseToken) {
                String response_message = billingResult.a();
                int response_code = billingResult.c();
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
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

        billingClient.a(consumeParams, listener );

    }


    /**
     * Builds a new billing client and starts its connection.
     */

    public void connect() {
        Log.d("BillingLifecycle", "ON_CREATE");
        // Start listening for purchases as soon as the client is built.
        billingClient = BillingClient.h(context)
                .d(this)
                .b(com.android.billingclient.api.e_2.c().b().a()).a();
        if (!billingClient.f()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.k(new m7.b_2() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.d_2 billingResult) {
                    Log.d("BillingLifecycle", "onBillingSetupFinished: " + billingResult.c() + " " + billingResult.a());
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        setupResponseCode=billingResult.c();
                        Log.e("hashbilling",String.valueOf(billingClient.hashCode()));
                        setupCallback.onSetupFinished();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("BillingLifecycle", "onBillingServiceDisconnected");
                }
            });
        }
    }
    public void closeConnection() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        if(billingClient!=null&&(billingClient.d()!=3||billingClient.d()!=0)) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            Log.e("hashbillingd",String.valueOf(billingClient.hashCode()+activity.getLocalClassName()));
            billingClient.b();
        }
    }

    public BillingLifecycle(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
