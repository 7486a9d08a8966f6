/*
 * Holds a library id, name and type as strings, each exposed through a getter and none through a
 * setter.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class LibUser implements Serializable {
    private String libId;
    private String libName;
    private String libraryType;

    public String getLibId() {
        return libId;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibraryType() {
        return libraryType;
    }
}
