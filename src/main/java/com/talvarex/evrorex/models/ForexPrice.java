package com.talvarex.evrorex.models;

import java.io.Serializable;

public class ForexPrice implements Serializable {
    private String forexPrice;
    private String forexDcr;
    private String currencyCodes;
    private String currencySymbol;

    public String getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(String forexPrice) {
        this.forexPrice = forexPrice;
    }

    public String getForexDcr() {
        return forexDcr;
    }

    public void setForexDcr(String forexDcr) {
        this.forexDcr = forexDcr;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }

    public void setCurrencyCodes(String currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
