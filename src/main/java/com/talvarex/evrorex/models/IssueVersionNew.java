/*
 * Holds a read-only list of IssuesNew under edtDetails, and nothing else.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class IssueVersionNew implements Serializable {
    private List<IssuesNew> edtDetails;

    public List<IssuesNew> getEdtDetails() {
        return edtDetails;
    }
}
