/*
 * Carries the values for a sync call as strings, all set once by the constructor. The class has no
 * setters or getters, so within it the values are read only by toString.
 */
package com.talvarex.evrorex.models;

public class GetSync {
	
	/**
	 * uid and Uid are two separate fields because Java names are case-sensitive, and the
	 * constructor's uID parameter fills Uid.
	 */
	private String uid,Uid,udid,os,status,token,con,lang ,timezone,lud,usr_gmt,time,limit,sel,bn,clevertapID,ver,referrer,google_referrer,usr_ref;

	public GetSync(String uid, String uID, String udid, String os, String status, String token, String con, String lang, String timezone, String lud, String usr_gmt, String time, String limit, String sel, String bn, String clevertapID, String ver, String referrer, String google_referrer, String usr_ref) {
		this.uid = uid;
		Uid = uID;
		this.udid = udid;
		this.os = os;
		this.status = status;
		this.token = token;
		this.con = con;
		this.lang = lang;
		this.timezone = timezone;
		this.lud = lud;
		this.usr_gmt = usr_gmt;
		this.time = time;
		this.limit = limit;
		this.sel = sel;
		this.bn = bn;
		this.clevertapID = clevertapID;
		this.ver = ver;
		this.referrer = referrer;
		this.google_referrer = google_referrer;
		this.usr_ref = usr_ref;
	}

	@Override
	public String toString() {
		// Prints the fields in declaration order, each in single quotes, with a null shown as
		// null. usr_ref is not included. For uid "a", the result begins GetSync{uid='a', Uid='.
		return "GetSync{" +
				"uid='" + uid + '\'' +
				", Uid='" + Uid + '\'' +
				", udid='" + udid + '\'' +
				", os='" + os + '\'' +
				", status='" + status + '\'' +
				", token='" + token + '\'' +
				", con='" + con + '\'' +
				", lang='" + lang + '\'' +
				", timezone='" + timezone + '\'' +
				", lud='" + lud + '\'' +
				", usr_gmt='" + usr_gmt + '\'' +
				", time='" + time + '\'' +
				", limit='" + limit + '\'' +
				", sel='" + sel + '\'' +
				", bn='" + bn + '\'' +
				", clevertapID='" + clevertapID + '\'' +
				", ver='" + ver + '\'' +
				", referrer='" + referrer + '\'' +
				", google_referrer='" + google_referrer + '\'' +
				'}';
	}
}
