// Stand-in for the AppsFlyer SDK's in-app event parameter names (com.appsflyer).
package com.appsflyer;

public interface AFInAppEventParameterName {
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String CURRENCY = "af_currency";
    String DESCRIPTION = "af_description";
    String PAYMENT_INFO_AVAILABLE = "af_payment_info_available";
    String REVENUE = "af_revenue";
}
