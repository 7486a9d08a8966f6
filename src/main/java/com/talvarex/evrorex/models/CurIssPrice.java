/*
 * Pairs a standard price string with a list of IssDiffPrice entries. Both start non-null and
 * empty, but the setters also accept null.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;

public class CurIssPrice {

    private String standardPrice="";
    private ArrayList<IssDiffPrice> issDiffPrice=new ArrayList<>();

    public ArrayList<IssDiffPrice> getIssDiffPrice() {
        return issDiffPrice;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setIssDiffPrice(ArrayList<IssDiffPrice> issDiffPrice) {
        this.issDiffPrice = issDiffPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    @Override
    public String toString() {
        // Prints the list through ArrayList.toString, so each element shows however IssDiffPrice
        // renders itself.
        return "CurIssPrice{" +
                "standardPrice='" + standardPrice + '\'' +
                ", issDiffPrice=" + issDiffPrice +
                '}';
    }
}
