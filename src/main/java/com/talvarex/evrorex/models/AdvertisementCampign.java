/*
 * Holds one list of Interactive items, which is null when the reply omits it.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class AdvertisementCampign implements Serializable {
    private List<Interactive> interactives;

    public List<Interactive> getInteractives() {
        return interactives;
    }
}
