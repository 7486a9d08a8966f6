package com.talvarex.evrorex.loginnew.model;

import java.util.ArrayList;
import java.util.List;

/** One email preference question (id, the question text pref) with its options. */
public class EmailPreferences {

    private String id;
    private String pref;
    private List<Answer> answers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPref() {
        return pref;
    }

    public void setPref(String pref) {
        this.pref = pref;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /** Keeps a copy: the dialogs refill one list for every question. */
    public void setAnswers(List<Answer> answers) {
        this.answers = new ArrayList<>(answers);
    }
}
