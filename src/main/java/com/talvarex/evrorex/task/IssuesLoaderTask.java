/*
 * Loads a magazine's issue list on a background task and hands it to screen callbacks. One of the
 * two attach methods must run first. attachActivity supplies the database and the IssuesListener
 * and chooses first-set mode; attachFragment supplies the database, the IssuesUiCallback and the
 * special-issue flag. In first-set mode loadIssues only fetches and maps issues. Otherwise it also
 * builds price and subscription lists and publishes them as an IssueBundle, and
 * publishIssueResults then saves the issues and requests download percentages. The finished list
 * goes to the IssuesListener in onPostExecute.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.IssueVersionNew;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.IssuesNew;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class IssuesLoaderTask extends CoroutineAsyncTask {

    /**
     * Set only by attachFragment. When true, the remaining-issues request adds isSpecialIssue=1,
     * each mapped issue is marked special, and saved issues get canPurchase "1".
     */
    private boolean specialIssue;
    /**
     * Stored by loadIssues from params[0] on the background side, then read by publishIssueResults
     * when it saves the issues.
     */
    private String magId;
    /**
     * Created by either attach method. loadIssues calls openDatabase on it first, so it must be
     * set before the task runs or that call throws a NullPointerException.
     */
    private MagazineDatabase db;
    private final String platform = "android";
    private IssuesListener listener;
    private IssuesUiCallback uiCallback;
    /**
     * Set only by attachActivity. When true, loadIssues skips the lst_dt request and publishes no
     * progress.
     */
    private boolean firstSetOnly = false;

    public interface IssuesListener {
        void onIssuesLoaded(ArrayList result);
    }

    public interface IssuesUiCallback {
        void onSubmitParams(HashMap subscriptionParams);

        void onIssueResult(IssueBundle results);
    }

    /**
     * Holds the result of one full load, passed from loadIssues through publishProgress to
     * publishIssueResults. It carries the mapped issues, the IssuePriceBuilder.buildPriceList
     * result as grouped issues, and the subscription filter result as price groups.
     */
    public class IssueBundle {
        private ArrayList issues = new ArrayList();
        private ArrayList groupedIssues = new ArrayList();
        private ArrayList priceGroups = new ArrayList();

        public ArrayList getIssues() {
            return issues;
        }

        public ArrayList getGroupedIssues() {
            return groupedIssues;
        }

        public ArrayList getPriceGroups() {
            return priceGroups;
        }

        public void setIssues(ArrayList issues) {
            this.issues = issues;
        }

        public void setGroupedIssues(ArrayList groupedIssues) {
            this.groupedIssues = groupedIssues;
        }

        public void setPriceGroups(ArrayList priceGroups) {
            this.priceGroups = priceGroups;
        }
    }

    public IssuesLoaderTask(String taskName) {
        super(taskName);
    }

    /**
     * Requests issues with only the mid parameter and maps each IssuesNew into an Issues, copying
     * the price identifier unchanged. An unsuccessful response or one with no body is tracked with
     * its HTTP code and URL. Any exception is tracked as "EXCEPTION". Both paths return null,
     * which loadIssues treats as no result.
     */
    private ArrayList fetchFirstSetOfIssues(String magId, String date) {
        ApiServices timedService = ApiServiceFactory.evrorexMagServicesTimed();

        HashMap<String, String> params = new HashMap<>();
        params.put("mid", magId);

        Call<IssueVersionNew> call = timedService.getMagIssues(params);

        try {
            // Retrofit's execute() runs the request synchronously on the calling thread.
            Response<IssueVersionNew> response = call.execute();

            if(response.isSuccessful() && response.body()!=null){
                IssueVersionNew issueVersion = response.body();
                ArrayList issues = new ArrayList();

                for (IssuesNew item : issueVersion.getEdtDetails()) {
                    Issues issue = new Issues();
                    issue.setEditionName(item.getEditionName());
                    issue.setEditionImage(item.getNew_imgPath());
                    issue.setEditionId(item.getEditionId());
                    issue.setEditionDescription(item.getEditionDescription());
                    issue.setEditionPrice(item.getEditionPrice());
                    issue.setEditionPriceIdentifier(item.getEditionPriceIdentifier());
                    issue.setEditionPriceIdentifierNewsstand(item.getEditionPriceIdentifierNewsstand());
                    issue.setEditionPublished(String.valueOf(item.getEditionPublished()));
                    issue.setFormat_type(item.getFormatType());
                    issue.setNumber_pages(String.valueOf(item.getNumberPages()));
                    issue.setFormats(item.getFormats());
                    issues.add(issue);
                }
                return issues;

            }else{
                String errCode = String.valueOf(response.code());
                String url = call.request().url().toString();
                EventTracker tracker = new EventTracker();
                tracker.trackError(
                        new Exception("GetFirstSetOfIssues API failed"),
                        errCode,
                        url
                );

                return null;
            }

        } catch (Exception e) {

            // The request is checked for null so tracking always gets a URL string, "unknown" when
            // there is none.
            String url = call.request() != null ? call.request().url().toString() : "unknown";
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "EXCEPTION", url);

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the same mid request with lst_dt added from loadIssues' second argument, and
     * isSpecialIssue=1 when the special flag is set. Each issue's price identifier is chosen by
     * the rules below. Failures are tracked and return null, as in fetchFirstSetOfIssues.
     */
    private ArrayList fetchRemainingIssues(String magId, String lastUpdated) {
        ApiServices timedService = ApiServiceFactory.evrorexMagServicesTimed();

        HashMap<String, String> params = new HashMap<>();
        params.put("mid", magId);
        params.put("lst_dt", lastUpdated);

        if (specialIssue) {
            params.put("isSpecialIssue", "1");
        }

        Call<IssueVersionNew> call = timedService.getMagIssues(params);


        try {
            Response<IssueVersionNew> response = call.execute();

            if(response.isSuccessful() && response.body()!=null){
                IssueVersionNew issueVersion = response.body();
                ArrayList issues = new ArrayList();

                for (IssuesNew item : issueVersion.getEdtDetails()) {
                    Issues issue = new Issues();
                    issue.setEditionName(item.getEditionName());
                    issue.setEditionImage(item.getNew_imgPath());
                    issue.setEditionId(item.getEditionId());
                    issue.setEditionDescription(item.getEditionDescription());
                    issue.setEditionPrice(item.getEditionPrice());

                    // The identifier is chosen in this order. Free issues keep their plain
                    // identifier. Otherwise a non-empty diff identifier wins over the plain one.
                    // With neither, the placeholder "com.talvarex.notavailable" is used.
                    if (isFreePrice(item.getEditionPrice())) {
                        issue.setEditionPriceIdentifier(item.getEditionPriceIdentifier());
                    } else if (hasDiffIdentifier(item.getEditionPriceAndDiffIdentifier()) ||
                            hasPriceIdentifier(item.getEditionPriceIdentifier())) {

                        if (hasDiffIdentifier(item.getEditionPriceAndDiffIdentifier())) {
                            issue.setEditionPriceIdentifier(item.getEditionPriceAndDiffIdentifier());
                        } else {
                            issue.setEditionPriceIdentifier(item.getEditionPriceIdentifier());
                        }
                    } else {
                        issue.setEditionPriceIdentifier("com.talvarex.notavailable");
                    }

                    issue.setEditionPriceIdentifierNewsstand(item.getEditionPriceIdentifierNewsstand());
                    issue.setEditionPublished(String.valueOf(item.getEditionPublished()));
                    issue.setFormat_type(item.getFormatType());
                    issue.setNumber_pages(String.valueOf(item.getNumberPages()));
                    issue.setFormats(item.getFormats());

                    // Only set when specialIssue is true; otherwise the issue's special field is
                    // left as a new Issues has it.
                    if (specialIssue) {
                        issue.setIsSpecialIssue("1");
                    }

                    issues.add(issue);
                }
                return issues;

            }else{
                String errCode = String.valueOf(response.code());
                String url = call.request().url().toString();
                EventTracker tracker = new EventTracker();
                tracker.trackError(
                        new Exception("GetRemainingIssues API failed"),
                        errCode,
                        url
                );

                return null;
            }

        } catch (Exception e) {
            String url = call.request() != null ? call.request().url().toString() : "unknown";
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "EXCEPTION", url);
            e.printStackTrace();

            return null;
        }
    }

    /**
     * True for any non-null string of length one or more, so a single space still counts as an
     * identifier.
     */
    public boolean hasDiffIdentifier(String diffId) {
        return diffId != null && !diffId.isEmpty();
    }

    @Override
    public Object doInBackground(Object[] os) {
        return loadIssues((String[]) os);
    }

    public boolean hasPriceIdentifier(String priceId) {
        return priceId != null && !priceId.isEmpty();
    }

    /**
     * params[0] is the magazine id; params[1], the last-updated value, is read only when
     * firstSetOnly is false. Price grouping and subscription filtering run only for a non-empty
     * result. A null or empty fetch publishes an array holding null, so the UI callback is still
     * called. The raw list, possibly null, is returned for onPostExecute.
     */
    public ArrayList loadIssues(String... params) {
        db.openDatabase();
        magId = params[0];
        ArrayList issues;

        if (firstSetOnly) {
            issues = fetchFirstSetOfIssues(params[0], "");
        } else {
            issues = fetchRemainingIssues(params[0], params[1]);
            ArrayList groupedIssues;
            if (issues != null && issues.size() > 0) {
                IssuePriceBuilder priceBuilder = new IssuePriceBuilder();
                groupedIssues = priceBuilder.buildPriceList(issues);
                SubscriptionIssueFilter filter = new SubscriptionIssueFilter();
                ArrayList subscriptionResult = filter.filterIssues(db, issues, params[0]);

                IssueBundle bundle = new IssueBundle();
                bundle.setIssues(issues);
                bundle.setGroupedIssues(groupedIssues);
                bundle.setPriceGroups(subscriptionResult);

                // Publishing routes through onProgressUpdate to publishIssueResults, which is
                // where the issues are saved to the database.
                publishProgress(new IssueBundle[]{bundle});
            } else {
                publishProgress(new IssueBundle[]{null});
            }
        }

        return issues;
    }

    /**
     * The check is case-sensitive over three spellings, so "Free", "FREE" and "free" match but
     * "fReE" does not. Any text that contains them, such as "Free issue", counts as free.
     */
    public boolean isFreePrice(String price) {
        return price.contains("FREE") || price.contains("Free") || price.contains("free");
    }

    /**
     * Runs on the progress path. Without a uiCallback nothing is shown or saved. A null bundle is
     * passed to onIssueResult as null and the save is skipped. Otherwise the issues are saved
     * under magId with canPurchase "1" for special issues and "0" for others. For a non-empty
     * list, the download percentages are sent to onSubmitParams.
     */
    public void publishIssueResults(IssueBundle... result) {
        super.onProgressUpdate(result);
        if (uiCallback != null && result != null) {
            uiCallback.onIssueResult(result[0]);
            if (result != null && result[0] != null && result[0].getIssues() != null) {

                String canPurchase;
                if (specialIssue) {
                    canPurchase = "1";
                } else {
                    canPurchase = "0";
                }

                db.saveIssues(magId, canPurchase, result[0].getIssues());

                if (result[0].getIssues().size() > 0) {
                    uiCallback.onSubmitParams(db.getDownloadPercentages(result[0].getIssues()));
                }
            }
        }
    }

    /**
     * The context must implement IssuesListener or the cast throws ClassCastException; this also
     * creates the database that loadIssues opens.
     */
    public void attachActivity(Context context, boolean fetchFirstOnly) {
        listener = (IssuesListener) context;
        db = new MagazineDatabase(context);
        firstSetOnly = fetchFirstOnly;
    }

    /**
     * The fragment must implement IssuesUiCallback, and its activity is used to create the
     * database. If both attach methods are called, the later call's database is kept.
     */
    public void attachFragment(Fragment fragment, boolean isSpecial) {
        specialIssue = isSpecial;
        uiCallback = (IssuesUiCallback) fragment;
        db = new MagazineDatabase(fragment.getActivity());
    }

    @Override
    public void onPostExecute(Object o) {
        // Because of the ArrayList cast, the call resolves to the ArrayList overload below instead
        // of calling itself again.
        onPostExecute((ArrayList) o);
    }

    @Override
    public void onProgressUpdate(Object[] os) {
        publishIssueResults((IssueBundle[]) os);
    }

    /**
     * Runs after loadIssues returns. The listener, set only by attachActivity, receives the list,
     * or null when the fetch failed.
     */
    public void onPostExecute(ArrayList result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onIssuesLoaded(result);
        }
    }
}
