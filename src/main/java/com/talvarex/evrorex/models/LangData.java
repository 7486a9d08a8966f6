/*
 * Pairs a language code with a name, both strings readable through getters only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class LangData implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
