package payment;

import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.evrorex.googleinapp.billing.models.InitUpgradeResponse;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The Play-billing order calls of the Android orders service: place an order before the billing
 * flow, send the finished purchase (or the failed transaction) for verification, and ask for the
 * upgrade options of the active plan. The login partner goes along as a header.
 */
public interface OrderService {

    @POST("initPlaceOrder")
    Call<InitPlaceOrderResponseNew> initPlaceOrder(@Header("Authorization") String token, @Header("partnerId") String partnerId,
                                                   @Body InitPlaceOrderRequest request);

    @POST("syncPurchase")
    Call<JsonObject> syncPurchase(@Header("Authorization") String token, @Header("partnerId") String partnerId,
                                  @Body Map<String, Object> body);

    @POST("handleTransaction")
    Call<JsonObject> handleTransaction(@Header("Authorization") String token, @Header("partnerId") String partnerId,
                                       @Body HandleTransaction transaction);

    @POST("upgradeOptions")
    Call<InitUpgradeResponse> upgradeOptions(@Header("Authorization") String token, @Header("partnerId") String partnerId,
                                             @Body Map<String, Object> params);

    static OrderService create() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.soundzter.com/prodorders/android/")
                .build().create(OrderService.class);
    }
}
