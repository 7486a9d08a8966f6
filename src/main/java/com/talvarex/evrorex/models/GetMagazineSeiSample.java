/*
 * Carries two strings, fp and pw, each readable through a getter and never assigned by any method
 * of this class.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetMagazineSeiSample implements Serializable {
    private String fp;
    private String pw;

    public String getFp() {
        return fp;
    }

    public String getPw() {
        return pw;
    }
}
