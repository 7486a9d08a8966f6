/*
 * Turns a past millisecond timestamp into a short relative phrase built from string resources, or
 * null for timestamps at or below zero. Future times read as just now. Past ages step through
 * minute, hour, day, week and month buckets, then fall back to the abbreviated month and year.
 */
package com.talvarex.evrorex.utils;

import android.text.format.DateFormat;

import com.talvarex.evrorex.R;

public abstract class TimeAgo {

	public static String toTimeAgo(long timestamp) {

		StringBuilder result = new StringBuilder();
		long currentTime = System.currentTimeMillis();
		if (timestamp <= 0) {
			return null;
		}
		if (timestamp > currentTime) {
			return AppUtils2.getString(R.string.just_now);
		}

		long ds = (currentTime - timestamp) / 1000;
		// Each unit is rounded rather than truncated. So 90 s gives 2 mins, and 3570 s rounds to
		// 60 min and falls through to 1 hour.
		int min = Math.round((float) ds / 60);
		int h = Math.round((float) ds / 3600);
		int d = Math.round((float) ds / 86400);

		if (ds < 60) {
			result.append(AppUtils2.getString(R.string.just_now));
		} else if (min < 60) {
			if (min == 1) {
				result.append(min);
				result.append(" ");
				result.append(AppUtils2.getString(R.string.min_ago));
			} else {
				result.append(min);
				result.append(" ");
				result.append(AppUtils2.getString(R.string.mins_ago));
			}
		} else if (h < 24) {
			if (h == 1) {
				result.append(h);
				result.append(" ");
				result.append(AppUtils2.getString(R.string.hr_ago));
			} else {
				result.append(h);
				result.append(" ");
				result.append(AppUtils2.getString(R.string.hrs_ago));
			}
		} else if (d > 1) {
			if (d < 7) {
				result.append(d);
				result.append(" ");
				result.append(AppUtils2.getString(R.string.days_ago));
			} else if (d < 14) {
				result.append("1 " + AppUtils2.getString(R.string.week_ago));
			} else if (d < 21) {
				result.append("2 " + AppUtils2.getString(R.string.weeks_ago));
			} else if (d < 31) {
				result.append("3 " + AppUtils2.getString(R.string.weeks_ago));
			} else if (d < 61) {
				result.append("1 " + AppUtils2.getString(R.string.month_ago));
			} else if (d < 91) {
				result.append("2 " + AppUtils2.getString(R.string.months_ago));
			} else if (d < 120) {
				result.append("3 " + AppUtils2.getString(R.string.months_ago));
			} else {
				// Ages that round to 120 days or more show the month and year through DateFormat.
				result.append(DateFormat.format("MMM yyyy", timestamp)
						.toString());
			}
		} else {
			result.append("1 " + AppUtils2.getString(R.string.day_ago));
		}
		return result.toString();

	}


}
