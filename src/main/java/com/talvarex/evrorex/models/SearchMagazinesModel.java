/*
 * Read-only list of magazine hits, each with an objectID, a name and an image path. The nested
 * class is static, so each hit can be built and serialized without an outer instance.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class SearchMagazinesModel implements Serializable {
    private List<Magazines> magazines;

    public List<Magazines> getMagazines() {
        return magazines;
    }

    public static class Magazines implements Serializable {
        private String objectID;
        private String magName;
        private String new_imgPath;

        public String getObjectID() {
            return objectID;
        }

        public String getMagName() {
            return magName;
        }

        public String getNew_imgPath() {
            return new_imgPath;
        }
    }
}
