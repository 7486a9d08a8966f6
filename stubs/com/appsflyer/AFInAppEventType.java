// Stand-in for the AppsFlyer SDK's in-app event names (com.appsflyer).
package com.appsflyer;

public interface AFInAppEventType {
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String LOGIN = "af_login";
    String PURCHASE = "af_purchase";
}
