package payment;

import android.content.Context;

import com.evrorex.googleinapp.billing.models.InitUpgradeResponse;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Asks the orders service which upgrades the user's active plan allows. The context that starts
 * it is the listener; it gets the request parameters with the reply (null when none came, after
 * onUpgradeUnavailable).
 */
public class UpgradeOptionsTask extends OrderTask<InitUpgradeResponse> {

    public interface UpgradeOptionsListener {
        void onUpgradeResponse(HashMap request, InitUpgradeResponse response);

        default void onUpgradeUnavailable() {
        }
    }

    private final String partnerId;
    private Context context;
    private HashMap params = new HashMap<>();

    public UpgradeOptionsTask(String taskName, String partnerId) {
        super(taskName);
        this.partnerId = partnerId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setParams(HashMap params) {
        this.params = params;
    }

    public void execute() {
        run();
    }

    @Override
    @SuppressWarnings("unchecked")
    Call<InitUpgradeResponse> buildCall() {
        return OrderService.create().upgradeOptions(String.valueOf(params.get("token")), partnerId, params);
    }

    @Override
    void onResult(InitUpgradeResponse response) {
        if (context instanceof UpgradeOptionsListener) {
            if (response == null) {
                ((UpgradeOptionsListener) context).onUpgradeUnavailable();
            }
            ((UpgradeOptionsListener) context).onUpgradeResponse(params, response);
        }
    }
}
