package com.talvarex.evrorex.models;

/**
 * Saved-article record with seven string fields. None has an initializer, so every getter returns
 * null until its setter is called.
 */
public class GetUserSavedArticles {
	/**
	 * usrid and uid are separate fields, each with its own getter and setter.
	 */
	private String issid, arturl, ad, mid, usrid, artid, uid;

	/**
	 * @return the issid
	 */
	public String getIssid() {
		return issid;
	}

	/**
	 * @param issid
	 *            the issid to set
	 */
	public void setIssid(String issid) {
		this.issid = issid;
	}

	/**
	 * @return the arturl
	 */
	public String getArturl() {
		return arturl;
	}

	/**
	 * @param arturl
	 *            the arturl to set
	 */
	public void setArturl(String arturl) {
		this.arturl = arturl;
	}

	/**
	 * @return the ad
	 */
	public String getAd() {
		return ad;
	}

	/**
	 * @param ad
	 *            the ad to set
	 */
	public void setAd(String ad) {
		this.ad = ad;
	}

	/**
	 * @return the mid
	 */
	public String getMid() {
		return mid;
	}

	/**
	 * @param mid
	 *            the mid to set
	 */
	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * @return the usrid
	 */
	public String getUsrid() {
		return usrid;
	}

	/**
	 * @param usrid
	 *            the usrid to set
	 */
	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}

	/**
	 * @return the artid
	 */
	public String getArtid() {
		return artid;
	}

	/**
	 * @param artid
	 *            the artid to set
	 */
	public void setArtid(String artid) {
		this.artid = artid;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// Unset fields print as the text null inside the quotes, for example issid='null'.
		return "GetUserSavedArticles{issid='" + issid + "', arturl='" + arturl + "', ad='" + ad + "', mid='" + mid + "', usrid='" + usrid + "', artid='" + artid + "', uid='" + uid + "'}";
	}

}
