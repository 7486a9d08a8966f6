/*
 * Holds an option's id and text in two private string fields, both null until their setters run.
 */
package com.talvarex.evrorex.loginnew.model;

/** One option of an email preference question. */
public class Answer {

    private String id;
    private String option;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
