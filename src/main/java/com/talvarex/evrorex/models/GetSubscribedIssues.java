package com.talvarex.evrorex.models;

/**
 * Both dates start at 0 and are stored as Long values parsed from strings.
 */
public class GetSubscribedIssues {
	Long startDate=0L,endDate=0L;

	/**
	 * @return the endDate
	 */
	public Long getEndDate() {
		return endDate;
	}

	/**
	 * @return the startDate
	 */
	public Long getStartDate() {
		return startDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate) {
		// Long.parseLong throws NumberFormatException for null, empty or non-numeric text, leaving
		// the old value in place.
		this.endDate = Long.parseLong(endDate);
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate) {
		this.startDate = Long.parseLong(startDate);
	}
}
