package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record whose string fields start as "" rather than null, so getters return "" until
 * a setter is called. Setters store whatever they are given, null included.
 */
public class GetMagGold implements Serializable {
	private String sd = "", lud = "", type = "", ed = "";
	private String mid = "";
	private String mids = "";
	/**
	 * Both parsed dates start null and change only through their own setters. Nothing in this
	 * class derives them from the string fields.
	 */
	private Date startParsedDate;
	private Date endParsedDate;

	/**
	 * @return the sd
	 */
	public String getSd() {
		return sd;
	}

	/**
	 * @return the lud
	 */
	public String getLud() {
		return lud;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the ed
	 */
	public String getEd() {
		return ed;
	}

	/**
	 * @return the mid
	 */
	public String getMid() {
		return mid;
	}

	/**
	 * @return the mids
	 */
	public String getMids() {
		return mids;
	}

	/**
	 * @return the startParsedDate
	 */
	public Date getStartParsedDate() {
		return startParsedDate;
	}

	/**
	 * @return the endParsedDate
	 */
	public Date getEndParsedDate() {
		return endParsedDate;
	}

	/**
	 * @param sd the sd to set
	 */
	public void setSd(String sd) {
		this.sd = sd;
	}

	/**
	 * @param lud the lud to set
	 */
	public void setLud(String lud) {
		this.lud = lud;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param ed the ed to set
	 */
	public void setEd(String ed) {
		this.ed = ed;
	}

	/**
	 * @param mid the mid to set
	 */
	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * @param mids the mids to set
	 */
	public void setMids(String mids) {
		this.mids = mids;
	}

	/**
	 * @param startParsedDate the startParsedDate to set
	 */
	public void setStartParsedDate(Date startParsedDate) {
		this.startParsedDate = startParsedDate;
	}

	/**
	 * @param endParsedDate the endParsedDate to set
	 */
	public void setEndParsedDate(Date endParsedDate) {
		this.endParsedDate = endParsedDate;
	}

}
