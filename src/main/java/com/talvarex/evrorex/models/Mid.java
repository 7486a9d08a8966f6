/*
 * Wraps a list of strings that has a getter but no setter.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class Mid implements Serializable {
    private List<String> values;

    public List<String> getValues() {
        return values;
    }
}
