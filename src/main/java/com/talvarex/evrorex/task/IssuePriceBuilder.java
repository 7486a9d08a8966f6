/*
 * Turns a list of issues into a parallel list of price labels, one SingleIssuePrice per issue in
 * the same order, so index i of the result describes issue i. An issue gets "Buy" when it has a
 * price identifier and its price text contains none of FREE, Free or free; otherwise the label is
 * empty. Null or empty input gives an empty list.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.SingleIssuePrice;

import java.util.ArrayList;

public class IssuePriceBuilder {

    public ArrayList buildPriceList(ArrayList<Issues> issueList) {
        ArrayList<SingleIssuePrice> priceList = new ArrayList<>();
        if (issueList != null && issueList.size() > 0) {
            for (Issues issue : issueList) {
                SingleIssuePrice priceObject = new SingleIssuePrice();
                // Because of short-circuiting, getEditionPrice is read only after the identifier
                // check passes.
                if (issue.getEditionPriceIdentifier() != null && !issue.getEditionPriceIdentifier().isEmpty()
                        && !issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free")
                        && !issue.getEditionPrice().contains("free")) {
                    priceObject.setPrice("Buy");
                    priceObject.setPaymentThroughGoogle(false);
                } else {
                    priceObject.setPrice("");
                    priceObject.setPaymentThroughGoogle(false);
                }
                priceList.add(priceObject);
            }
        }
        return priceList;
    }
}
