/*
 * Builds image and page URLs on the publisher's CDN hosts. The constructor picks a density scale,
 * "1" or "2", from screen density and connection speed and stores it in a static field. Every
 * instance, and the static thumbnailUrl, therefore share the scale set by the most recently
 * constructed instance. Most URL methods splice that scale into their path, while view2Url,
 * view3Url, bannerUrl and staticMagUrl use fixed paths.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class CdnUrls
{
	public static String cdnUrl = "https://cdn.publisher.example/";

	public static String staticUrl = "https://rse.publisher.example/static/mag/";

	public static String filesUrl = "https://files.publisher.example/";
	
	public static String resizeUrl = "https://reseuro.publisher.example/resize/article/";

	/**
	 * Shared by all instances and written only in the constructor.
	 */
	private static String densityScale;

	public static String thumbnailUrl(String mid) {
		return filesUrl + mid + "/thumb/" + densityScale + ".jpg";
	}
	
	public String articleThumbUrl(String aid) {
		return resizeUrl + "thumb/" + densityScale + aid;
	}
	public String articleViewUrl(String aid) {
		return resizeUrl + "view/" + densityScale + aid;
	}

	public String newspaperUrl(String nid) {
		return cdnUrl + "newspapers/" + densityScale + "/" + nid;
	}
	
	public String bannerUrl(String _bid) {
		return "http://cdn.publisher.example/images/banner/AppBanner3Months/"+_bid+"/3x.png";
	}

	public String magazineCoverUrl(String mid) {
		return filesUrl + "resize/magcover/" + mid + "/thumb/" + densityScale + ".jpg";
	}
	

	public String pageViewUrl(String pid) {
		return filesUrl + pid + "/view/" + densityScale + ".jpg";
	}
	public String view3Url(String pid) {
		return filesUrl + pid + "/view/3.jpg";
	}
	public String view2Url(String pid) {
		return filesUrl + pid + "/view/2.jpg";
	}

	public String staticMagUrl(String path) {
		return staticUrl + path;
	}
	/**
	 * isNetOk stays true when AppUtils.hasActiveTransport reports false, so screen density alone
	 * decides. Otherwise a missing or disconnected active network counts as slow.
	 */
	public CdnUrls(Context c)
	{
		// higher density images only for high speed connections
		boolean isNetOk = true;
		try {
			if (AppUtils.hasActiveTransport(c)) {
				ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				isNetOk = false;
				if (ni != null && ni.isConnected()) {
					int type = ni.getType();
					int subType = ni.getSubtype();
					isNetOk = isHighSpeedNetwork(c, type, subType);
				}
			}
			double density = c.getResources().getDisplayMetrics().density;
			// A density of at most 1, or a slow link, gives "1", and any higher density gives "2".
			// For example, density 3.0 on LTE gives "2", and on EDGE gives "1".
			if(density <=1 || !isNetOk){
				densityScale = "1";
			}else if(density <=2){
				densityScale = "2";
			}else
				densityScale = "2";

		}catch (Exception e){
			// Any exception while reading the network or display falls back to the smallest scale.
			e.printStackTrace();
			densityScale = "1";
		}
	}


	/**
	 * Wi-Fi always counts as fast. On mobile, the 3G-class and LTE subtypes that return true count
	 * as fast. 1xRTT, CDMA, EDGE, GPRS, iDEN and any unlisted subtype count as slow, and so does
	 * every other connection type.
	 */
	public boolean isHighSpeedNetwork(Context c, int type, int subType) {

		if (type == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager)c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
				wifiInfo.getLinkSpeed();

			return true;

		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return true;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return false;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return true;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return true;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return false;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return true;

				default:
					return false;
			}
		} else {
			return false;
		}
	}
}
