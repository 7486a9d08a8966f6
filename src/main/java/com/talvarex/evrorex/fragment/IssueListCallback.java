package com.talvarex.evrorex.fragment;

import java.util.ArrayList;

/**
 * Callback for an updated list of issues.
 */
interface IssueListCallback {

    /**
     * Called when the list of issues is updated.
     *
     * @param issues the updated {@code ArrayList} of issues
     */
    void onIssuesUpdated(ArrayList issues);
}
