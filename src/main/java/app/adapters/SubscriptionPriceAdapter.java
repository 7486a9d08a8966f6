/*
 * Lists subscription plans and forwards the chosen plan to a selection listener. Each row is
 * either a normal plan row or a free-trial row, chosen by getItemViewType from the plan's
 * free-trial duration and the currency check. The same check in AppUtils.isIndianCurrency picks
 * the layout, the view type and the listener that is called. That listener is the India listener
 * or the global listener, whichever the constructor was given. A one-second debounce, shared by
 * all rows, stops repeated taps. Each accepted tap also logs an engagement event.
 */
package app.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.fragment.SubscriptionPlanFragment;
import com.talvarex.evrorex.fragment.SubscriptionPlanFragment2;
import com.talvarex.evrorex.models.SubscriptionPrice;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionPriceAdapter extends RecyclerView.Adapter{

    /**
     * The adapter keeps its own list and copies the given plans into it with addAll.
     */
    private ArrayList<SubscriptionPrice> items = new ArrayList<>();
    /**
     * Each constructor sets only one of the two listeners. The listener that gets set must match
     * what isIndianCurrency returns at tap time, because that check alone decides which one is
     * called.
     */
    private SubscriptionPlanFragment.SubscriptionPlanTappedListener indiaListener;
    private SubscriptionPlanFragment2.SubscriptionPlanListener globalListener;
    private Context context;
    /**
     * Shared by every holder, so a tap on any row blocks taps on all rows for one second.
     */
    private long lastClickTime = 0;

    private class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        TextView durationText;
        TextView issuesText;
        TextView costPerIssueText;
        TextView savePercentText;
        Button priceButton;
        RelativeLayout detailLayout;

        public SubscriptionViewHolder(View itemView){

            super(itemView);

            this.durationText = (TextView) itemView.findViewById(R.id.subscribe_item_months);
            this.issuesText = (TextView) itemView.findViewById(R.id.subscribe_item_issues);
            this.costPerIssueText = (TextView) itemView.findViewById(R.id.subscribe_item_cost_per_issue);
            this.savePercentText = (TextView) itemView.findViewById(R.id.subscribe_save_percent);
            this.priceButton = (Button) itemView.findViewById(R.id.subscribe_item_price_button);
            this.detailLayout = (RelativeLayout)itemView.findViewById(R.id.subscription_detail_layou);

            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap within 1000 ms of the last accepted tap is dropped, and the timestamp
                    // is not updated in that case.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The plan is read from the holder's current adapter position, not from the
                    // position it was bound at.
                    SubscriptionPrice item = items.get(getAdapterPosition());

                    if(AppUtils.isIndianCurrency(context)) {

                        // The final argument 1 is passed unchanged to both listener types.
                        indiaListener.onPlanSelected(item.getUsdSubPrice(), item.getLocalPrice(), item.getSubscriptionDuration(), item.getPriceRident(), item.isPaymentThroughGoogle(), 1) ;

                    } else {

                        globalListener.onPlanSelected(item.getUsdSubPrice(), item.getLocalPrice(), item.getSubscriptionDuration(), item.getPriceRident(), item.isPaymentThroughGoogle(), 1);
                    }

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Landing Page", "Payment Page");
                    // Tags the event with the plan duration, for example "SPP - 12 Months".
                    eventValue.put("Engagement", "SPP" + " - " + item.getSubscriptionDuration());
                    eventValue.put("Page", "Subscription Payment Page");
                    AppUtils.trackEngagement(context, eventValue);

                }
            });

        }

    }

    private class FreeTrialViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout freeTrialLayout;
        TextView buyButton;

        public FreeTrialViewHolder(View itemView){

            super(itemView);

            this.freeTrialLayout = (RelativeLayout)itemView.findViewById(R.id.free_trial_layout);
            this.buyButton = (TextView) itemView.findViewById(R.id.subscribe_offer_buy_button);

            // Uses the same debounce, listener choice and event as the plan button, so a
            // free-trial tap selects its plan the same way.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    SubscriptionPrice item = items.get(getAdapterPosition());
                    if(AppUtils.isIndianCurrency(context)) {

                        indiaListener.onPlanSelected(item.getUsdSubPrice(), item.getLocalPrice(), item.getSubscriptionDuration(), item.getPriceRident(), item.isPaymentThroughGoogle(), 1) ;

                    } else {

                        globalListener.onPlanSelected(item.getUsdSubPrice(), item.getLocalPrice(), item.getSubscriptionDuration(), item.getPriceRident(), item.isPaymentThroughGoogle(), 1);
                    }

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Landing Page", "Payment Page");
                    eventValue.put("Engagement", "SPP" + " - " + item.getSubscriptionDuration());
                    eventValue.put("Page", "Subscription Payment Page");
                    AppUtils.trackEngagement(context, eventValue);

                }
            });

        }

    }

    /**
     * Used for the global flow; only globalListener is set.
     */
    public SubscriptionPriceAdapter(Context context, SubscriptionPlanFragment2.SubscriptionPlanListener listener, ArrayList<SubscriptionPrice> items){

        this.context = context;
        this.globalListener = listener;
        this.items.addAll(items);

    }

    /**
     * Used for the India flow; only indiaListener is set.
     */
    public SubscriptionPriceAdapter(Context context, SubscriptionPlanFragment.SubscriptionPlanTappedListener indiaListener, ArrayList<SubscriptionPrice> items){

        this.context = context;
        this.indiaListener = indiaListener;
        this.items.addAll(items);

    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 (free-trial row) only when a trial duration is present, the currency is not
        // Indian, and the duration is one of the four listed strings. Every other case returns 1,
        // which is a normal plan row.
        if(items.get(position).isFreeTrialAvailable() != null) {

            String duration = items.get(position).isFreeTrialAvailable();
            if(!AppUtils.isIndianCurrency(context)) {

                if(duration.equals("P7D") || duration.equals("p1w") || duration.equals("P4W2D") || duration.equals("P1M")) {

                    return  0;

                } else {

                    return 1;
                }

            } else {

                return 1;
            }

        } else {

            return 1;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {

        // The view type decides which holder class was created, so the cast matches what
        // onCreateViewHolder built.
        if(holder.getItemViewType() == 1) {

            SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) holder;
            viewHolder.durationText.setText(items.get(position).getSubscriptionDuration());
            // The issue count and cost per issue are shown in lower case, while the duration,
            // saving and price are shown as given.
            viewHolder.issuesText.setText(items.get(position).getSubscriptionNoOfIssue().toLowerCase());
            viewHolder.costPerIssueText.setText(items.get(position).getPricePerIssue().toLowerCase());
            viewHolder.savePercentText.setText(items.get(position).getSavePercentage());
            viewHolder.priceButton.setText(items.get(position).getSubscriptionPrice());

        } else {

            FreeTrialViewHolder viewHolder = (FreeTrialViewHolder) holder;
            String duration = items.get(position).isFreeTrialAvailable();
            String freeTrialText = "";

            if(duration.equals("P7D") || duration.equals("P1W") || duration.equals("p1w")) {

                // The period word comes from the duration with its digits removed and lower-cased.
                // For example, price "4.99", duration "1 Month" and issues "4 Issues" give "7 days
                // FREE trial", then a new line and "Then 4.99 per month (4 issues)".
                freeTrialText = "7 days FREE trial" + "\n" + "Then " + items.get(position).getSubscriptionPrice() + " per" + items.get(position).getSubscriptionDuration().replaceAll("[0-9]", "").toLowerCase() + " (" + items.get(position).getSubscriptionNoOfIssue().toLowerCase() + ")";

            } else if(duration.equals("P4W2D") || duration.equals("P1M")) {

                freeTrialText = "30 days FREE trial" + "\n" + "Then " + items.get(position).getSubscriptionPrice() + " per" + items.get(position).getSubscriptionDuration().replaceAll("[0-9]", "").toLowerCase() + " (" + items.get(position).getSubscriptionNoOfIssue().toLowerCase() + ")";

            } else {

                // Any other trial duration shows only the recurring price line, with no trial
                // text.
                freeTrialText = items.get(position).getSubscriptionPrice() + " per" + items.get(position).getSubscriptionDuration().replaceAll("[0-9]", "").toLowerCase() + " (" + items.get(position).getSubscriptionNoOfIssue().toLowerCase() + ")";
            }

            viewHolder.buyButton.setText(freeTrialText);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Normal plan rows use a different layout depending on the currency check. Both layouts
        // must contain the ids that SubscriptionViewHolder looks up.
        if (viewType == 1) {
            // Create a new view.

            View itemView;

                if (AppUtils.isIndianCurrency(context))
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.subscribe_item_india_new, parent, false);
                else {
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.subscribe_item_new, parent, false);
                }

            return new SubscriptionViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subscribe_item_freetrial, parent, false);

            return new FreeTrialViewHolder(itemView);
        }

    }
}
