/*
 * Fills in locally stored issue lists for magazines that have purchases in status "8", fetching
 * pages of issues from the API until the magazine's first-issue date is reached. For each such
 * purchase it reads the magazine row and stored issues from MagazineDatabase and decides whether a
 * fetch is needed and from which published value to resume. It then calls ApiServices.getIssues
 * repeatedly, saving each batch and passing the last published value of one batch into the next
 * request. Purchases are handled one after another with blocking Retrofit calls on the
 * JobIntentService worker thread.
 */
package com.talvarex.evrorex.task;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.IssueVersion;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.Purchases;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;

public class GetSingleIssuePurchase extends JobIntentService {
    private MagazineDatabase databaseHelper;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.v("Evrorex", "Handle intent ");
        databaseHelper = new MagazineDatabase(this);
        if (!databaseHelper.getReadableDatabase().isOpen())
            databaseHelper.openDatabase();

        // Only purchases whose status is "8" are processed; a null or empty list ends the work
        // without any network call.
        ArrayList<Purchases> purchases = databaseHelper.getPurchasesByStatus("8").items;
        if (purchases != null && purchases.size() > 0){
            ApiServices apiServices = ApiClient.getServices();
            for (int i=0;i<purchases.size();i++){
                String editionId = purchases.get(i).getIssueId();
                String magId = purchases.get(i).getMagId();
                ArrayList<GetMagazineData> magazines = databaseHelper.getMagazineData(magId);
                ArrayList<Issues> issues = databaseHelper.getIssues(magId, "0", "");
                // isLastSync starts false, so a purchase whose edition is already stored triggers
                // no fetch.
                boolean isLastSync = false;
                String lastSync = "";
                if (magazines.size() > 0){
                    String firstIssueDate = magazines.get(0).getAnd_first_issue_date();
                    if (issues != null && issues.size() > 0){
                        boolean iNotFound = true;
                        // A case-insensitive match on edition id means the purchased issue is
                        // already stored.
                        for(int j=0;j<issues.size();j++){
                            if (issues.get(j).getEditionId().equalsIgnoreCase(editionId)){
                                iNotFound = false;
                                break;
                            }
                        }
                        if (iNotFound) {
                            isLastSync = true;
                            // The published value of the last stored issue becomes the starting
                            // value passed to the next request.
                            lastSync =  issues.get(issues.size()-1).getEditionPublished();
                        }
                    } else {
                        // With no stored issues lastSync stays empty, which selects the request
                        // without a published value and also records the issue version.
                        isLastSync = true;
                    }
                    // Fetching needs a first-issue date that is present and not "0", because it is
                    // the bound that ends the loop.
                    if (isLastSync && magazines.size() > 0 && firstIssueDate != null && !firstIssueDate.isEmpty() && !firstIssueDate.equalsIgnoreCase("0")){
                        long firstIssue = 0;
                        // Any exception here, such as a failed request, a null response body or an
                        // unparsable number, ends the loop for this purchase only, and the outer
                        // loop moves on to the next one.
                        try {
                            firstIssue = Long.parseLong(firstIssueDate);
                            do {
                                IssueVersion getIssues;
                                if (lastSync != null && !lastSync.isEmpty()) {
                                    Call<IssueVersion> call = apiServices.getIssues(purchases.get(i).getMagId(), lastSync, magazines.get(0).getMag_cdn_ver(), "android");
                                    getIssues = call.execute().body();
                                } else {
                                    Call<IssueVersion> call = apiServices.getIssues(purchases.get(i).getMagId(), magazines.get(0).getMag_cdn_ver(), "android");
                                    getIssues = call.execute().body();
                                }
                                ArrayList<Issues> latestIssues = getIssues.getEdt_details();
                                // The issue version is stored only from the request made without a
                                // published value.
                                if (lastSync == null || lastSync.isEmpty())
                                    databaseHelper.updateIssueVersion(purchases.get(i).getMagId(), getIssues.getMag_iss_ver());
                                if (latestIssues != null && latestIssues.size() > 0){
                                    databaseHelper.saveIssues(magId, "0", latestIssues);
                                    String lastLatestIssue = latestIssues.get(latestIssues.size()-1).getEditionPublished();
                                    long lIssue = 0;
                                    // A missing or "0" published value leaves lIssue at 0, so a
                                    // non-negative first-issue date stops the loop.
                                    if (lastLatestIssue != null && !lastLatestIssue.equalsIgnoreCase("0"))
                                        lIssue = Long.parseLong(lastLatestIssue);

                                    // With firstIssue 100, a batch ending at 150 gives false and
                                    // another page is requested from 150, while a batch ending at
                                    // 90 gives true and stops.
                                    isLastSync = firstIssue >= lIssue;

                                    lastSync = latestIssues.get(latestIssues.size()-1).getEditionPublished();

                                    for(int j=0;j<latestIssues.size();j++){
                                        if (latestIssues.get(j).getEditionId().equals(editionId)){
                                            break;
                                        }
                                    }
                                } else {
                                    // An empty or null batch stops the loop so the same request is
                                    // not repeated.
                                    isLastSync = true;
                                }
                            } while (!isLastSync);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
