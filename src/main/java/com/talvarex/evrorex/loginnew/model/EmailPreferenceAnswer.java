package com.talvarex.evrorex.loginnew.model;

/** The option chosen for one email preference question: id is the question's, answer the option's. */
public class EmailPreferenceAnswer {

    private String id;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
