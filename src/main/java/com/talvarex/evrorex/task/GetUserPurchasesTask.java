/*
 * Gathers a signed-in user's purchase and access state for one magazine from the local database
 * and hands it to the hosting context. fetchPurchases reads the user first. Only when a real user
 * id is present does it collect single purchased issues, subscribed issues, the favorite flag and
 * an access code into one PurchaseNotifyModel. onPostExecute passes that model, or null, to the
 * listener.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;

import java.util.ArrayList;

public class GetUserPurchasesTask extends CoroutineAsyncTask {

    private Context context;
    private MagazineDatabase dataHelper;
    private PurchasesListener listener;

    public interface PurchasesListener {
        void onPurchasesLoaded(PurchaseNotifyModel model);
    }

    public GetUserPurchasesTask(Context context) {
        super("GetUserPurchases");
        // The context must implement PurchasesListener, or this cast throws ClassCastException.
        this.listener = (PurchasesListener) context;
        this.dataHelper = new MagazineDatabase(context);
        this.context = context;
    }

    public PurchaseNotifyModel fetchPurchases(String... params) {
        dataHelper.openDatabase();
        UserDetails user = dataHelper.getUserDetails();

        // A missing user, an empty user id or the id "0" all yield null before any list is read.
        if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")) {
            String magId = params[0];
            ArrayList singlePurchases = dataHelper.getPurchasedIssueIds(magId);

            SubscriptionIssueFilter filter = new SubscriptionIssueFilter();
            // Subscribed issues come from passing the magazine's issue list, fetched with the
            // arguments "0" and "", through SubscriptionIssueFilter.
            ArrayList subscribedIssues = filter.filterIssues(dataHelper, dataHelper.getIssues(magId, "0", ""), magId);

            PurchaseNotifyModel model = new PurchaseNotifyModel();
            model.setIsFavourite(dataHelper.hasFavorite(magId));
            model.setSingleIssuePurchase(singlePurchases);
            model.setSubscribedIssueList(subscribedIssues);
            model.setUserDetails(user);
            // The access code is computed from the user's uuid, not from the userID checked above.
            model.setGoldStatus(new AccessResolver().getAccessCode(context, dataHelper, magId, user.getUuID()));

            return model;
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchPurchases((String[]) objects);
    }

    public void deliverPurchases(PurchaseNotifyModel model) {
        super.onPostExecute(model);
        if (listener != null) {
            listener.onPurchasesLoaded(model);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        deliverPurchases((PurchaseNotifyModel) o);
    }
}
