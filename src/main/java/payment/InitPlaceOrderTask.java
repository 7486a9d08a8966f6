/*
 * Sends one initPlaceOrder call through the OrderTask machinery. execute stores the request and
 * runs the task; buildCall sends it with the request's token and the partner id; onResult hands
 * the request and response to the listener. The listener can be set or changed until the result
 * arrives.
 */
package payment;

import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import retrofit2.Call;

/**
 * Places an order on the orders service before the store billing flow starts. The listener gets
 * the request with the response, or onPurchaseInitFailed when no response came.
 */
public class InitPlaceOrderTask extends OrderTask<InitPlaceOrderResponseNew> {

    public interface InitPlaceOrderListener {
        void onInitPlaceOrder(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response);

        default void onPurchaseInitFailed() {
        }
    }

    private final String partnerId;
    private InitPlaceOrderListener listener;
    private InitPlaceOrderRequest request;

    public InitPlaceOrderTask(String taskName, String partnerId) {
        super(taskName);
        this.partnerId = partnerId;
    }

    public void setListener(InitPlaceOrderListener listener) {
        this.listener = listener;
    }

    public void execute(InitPlaceOrderRequest... requests) {
        // Only the first request is used. Calling with no arguments throws here, before any call
        // is made.
        request = requests[0];
        run();
    }

    @Override
    Call<InitPlaceOrderResponseNew> buildCall() {
        // The request's token goes in the Authorization header and the partner id in its own
        // header.
        return OrderService.create().initPlaceOrder(request.getToken(), partnerId, request);
    }

    @Override
    void onResult(InitPlaceOrderResponseNew response) {
        // With no listener set, the result is dropped.
        if (listener == null) return;
        // A null response covers an HTTP error, a thrown exception and an empty body alike, and
        // all three reach onPurchaseInitFailed.
        if (response != null) {
            listener.onInitPlaceOrder(request, response);
        } else {
            listener.onPurchaseInitFailed();
        }
    }
}
