/*
 * Sends a Facebook App Events event named "PURCHASING ITEM" carrying the page and price as string
 * parameters. The "" + concatenation turns a null argument into the text "null".
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class PurchaseLogger
{
	Context context;
	
	public PurchaseLogger(Context c)
	{
		context=c;
	}
	
	public void logPurchase(String page,String priceVal)
	{
		AppEventsLogger logger=AppEventsLogger.newLogger(context);
		Bundle param=new Bundle();
		param.putString("Page",""+page);
		param.putString("priceVal",""+priceVal);
		logger.logEvent("PURCHASING ITEM",param);
	}

}
