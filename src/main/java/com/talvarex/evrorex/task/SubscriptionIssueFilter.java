/*
 * Picks out the edition ids of newly fetched issues that fall within any of the magazine's stored
 * subscription periods. Each stored period is checked against each new issue; an issue whose
 * published date lies inside [start, end], ends included, is collected. Each miss raises
 * latestEndDate to that period's end date if it is later. latestEndDate is an instance field that
 * is never reset, so it keeps growing across calls on the same object.
 */
package com.talvarex.evrorex.task;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.Issues;

import java.util.ArrayList;

public class SubscriptionIssueFilter {
    private long latestEndDate = 0;

    public ArrayList filterIssues(MagazineDatabase dataAccess, ArrayList newIssues, String magId) {
        ArrayList<String> uIssueIds = new ArrayList<>();

        ArrayList<GetSubscribedIssues> oldIssues = dataAccess.getSubscribedIssues(magId);

        // If either list is null or empty, the method returns an empty id list and leaves
        // latestEndDate unchanged.
        if (oldIssues != null && oldIssues.size() > 0 && newIssues != null && newIssues.size() > 0) {
            for (int i = 0; i < oldIssues.size(); i++) {
                for (int j = 0; j < newIssues.size(); j++) {
                    Long issueDate;
                    try {
                        issueDate = Long.valueOf(((Issues) newIssues.get(j)).getEditionPublished());
                        // Long.compareTo returns only -1, 0 or 1, so the test below means start <=
                        // date <= end. For example, with period 100–200, date 150 is kept and date
                        // 250 raises latestEndDate to 200.
                        int edStart = issueDate.compareTo(oldIssues.get(i).getStartDate());
                        int edEnd = issueDate.compareTo(oldIssues.get(i).getEndDate());

                        if (edStart != -1 && edEnd != 1) {
                            // An issue that falls inside two overlapping periods is added once for
                            // each period, so ids can repeat.
                            uIssueIds.add(((Issues) newIssues.get(j)).getEditionId());
                        } else {
                            if (oldIssues.get(i).getEndDate() > latestEndDate) {
                                latestEndDate = oldIssues.get(i).getEndDate();
                            }
                        }
                    } catch (Exception e) {
                        // An issue date that is not numeric skips that issue for this period only,
                        // and the loop carries on.
                        e.printStackTrace();
                    }
                }
            }
        }
        return uIssueIds;
    }

    public long getLatestEndDate() {
        return latestEndDate;
    }
}
