/*
 * Callback receiving a newly issued token string through onTokenReceived.
 */
package com.talvarex.evrorex;

public interface TokenListener {
    void onTokenReceived(String newToken);
}
