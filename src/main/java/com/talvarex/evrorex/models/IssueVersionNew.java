package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class IssueVersionNew implements Serializable {
    private List<Object> edtDetails;

    public List<Object> getEdtDetails() {
        return edtDetails;
    }
}
