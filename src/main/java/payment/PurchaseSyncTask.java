/*
 * Builds the verification request for one purchase and reports the outcome to a listener. The
 * four-argument Purchase constructor fills the request body from the purchase, and the campaign
 * and order constructors chain to it and then add their own keys. The HandleTransaction
 * constructor leaves the body empty, because buildCall sends the transaction object itself.
 * execute ignores its arguments and calls run from OrderTask, which takes the request from
 * buildCall and hands the reply to onResult.
 */
package payment;

import com.android.billingclient.api.Purchase;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Sends a finished store purchase (or a failed transaction) to the orders service for
 * verification. A reply goes to onPurchaseVerified with the purchase and the reply body; no reply
 * leaves the purchase unverified and goes to onPurchaseAcknowledged.
 */
public class PurchaseSyncTask extends OrderTask<JsonObject> {

    public interface PurchaseSyncListener {
        void onPurchaseVerified(Object purchase, JsonObject response);

        void onPurchaseAcknowledged(Object purchase);
    }

    private final PurchaseSyncListener listener;
    /**
     * Typed as Object so it can hold either a Purchase or a HandleTransaction. buildCall picks the
     * endpoint by its runtime type, and the listener gets it back unchanged.
     */
    private final Object purchase;
    private final String token;
    private final String partnerId;
    private final Map<String, Object> body = new HashMap<>();

    public PurchaseSyncTask(PurchaseSyncListener listener, Purchase purchase, String token, String campaignId, String partnerId) {
        this(listener, purchase, token, partnerId);
        // Runs after the chained constructor has put the purchase fields, so this key goes into
        // the same body alongside them.
        body.put("campaign_id", campaignId);
    }

    public PurchaseSyncTask(PurchaseSyncListener listener, Purchase purchase, String token, String orderId, String sessionId,
                            String partnerId) {
        this(listener, purchase, token, partnerId);
        body.put("magOrderId", orderId);
        body.put("sessionId", sessionId);
    }

    public PurchaseSyncTask(PurchaseSyncListener listener, HandleTransaction transaction, String token, String partnerId) {
        super("PurchaseSyncTask");
        this.listener = listener;
        this.purchase = transaction;
        this.token = token;
        this.partnerId = partnerId;
    }

    public PurchaseSyncTask(PurchaseSyncListener listener, Purchase purchase, String token, String partnerId) {
        super("PurchaseSyncTask");
        this.listener = listener;
        this.purchase = purchase;
        this.token = token;
        this.partnerId = partnerId;
        body.put("orderId", purchase.getOrderId());
        body.put("purchaseToken", purchase.getPurchaseToken());
        body.put("products", purchase.getProducts());
        body.put("purchaseState", purchase.getPurchaseState());
        body.put("originalJson", purchase.getOriginalJson());
        body.put("signature", purchase.getSignature());
    }

    public void execute(String... unused) {
        run();
    }

    @Override
    Call<JsonObject> buildCall() {
        OrderService service = OrderService.create();
        if (purchase instanceof HandleTransaction) {
            return service.handleTransaction(token, partnerId, (HandleTransaction) purchase);
        }
        return service.syncPurchase(token, partnerId, body);
    }

    @Override
    void onResult(JsonObject response) {
        // A reply counts as verified only if it carries a status key, whatever that key's value
        // is. A body of {} goes to onPurchaseAcknowledged, just like a null reply.
        if (response != null && response.has("status")) {
            listener.onPurchaseVerified(purchase, response);
        } else {
            listener.onPurchaseAcknowledged(purchase);
        }
    }
}
