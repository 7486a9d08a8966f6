/*
 * Exposes one public NAME string, which callers may read or write directly as well as through
 * getNAME.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Followings implements Serializable {
    public String NAME;

    public String getNAME() {
        return NAME;
    }
}
