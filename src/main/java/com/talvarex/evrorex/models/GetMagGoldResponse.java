/*
 * Holds a list of GetMagGold entries in its msg field, exposed through a getter only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetMagGoldResponse implements Serializable {
    private List<GetMagGold> msg;

    public List<GetMagGold> getMsg() {
        return msg;
    }
}
