/*
 * Turns the time between now and a Date into a localized phrase. It walks ascending second
 * thresholds and takes the first band that fits, formatting a count into the plural bands. The
 * clock is read on every toString call, so the same object gives newer text as time passes.
 */
package app.time;

import android.content.Context;

import com.evratix.notal.R;

import java.util.Date;

/**
 * 'Fuzzily' convert a Date into a human readable string
 * depending on how long ago it was.
 */
public class FuzzyDate {
	public final Context context;
	public Date date;

	public FuzzyDate(Context context, Date date) {
		this.context = context;
		this.date = date;
	}

	@Override
	public String toString() {
		// Milliseconds are divided down to whole seconds before the int cast, so a date in the
		// future gives a negative value.
		int secondsAgo = (int) ((System.currentTimeMillis() - date.getTime()) / 1000);
		int count;

		if (secondsAgo < 0) {
			return context.getString(R.string.fusion__fuzzy_not_yet);

		} else if (secondsAgo < 1) {
			return context.getString(R.string.fusion__fuzzy_just_now);

		} else if (secondsAgo < 60) {
			// Within this band secondsAgo is at least 1, so this branch covers exactly one second.
			if (secondsAgo <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_second_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_seconds_ago, secondsAgo);
			}

		} else if (secondsAgo < 120) {
			return context.getString(R.string.fusion__fuzzy_a_minute_ago);

		} else if (secondsAgo < 2700) {
			// Minutes are truncated: 150 s gives 2, and 2699 s gives 44.
			count = secondsAgo / 60;
			return context.getString(R.string.fusion__fuzzy_minutes_ago, count);

		} else if (secondsAgo < 5400) {
			return context.getString(R.string.fusion__fuzzy_an_hour_ago);

		} else if (secondsAgo < 86400) {
			// Hours are truncated: 5400 s gives 1, and 86399 s gives 23.
			count = secondsAgo / 60 / 60;
			return context.getString(R.string.fusion__fuzzy_hours_ago, count);

		} else if (secondsAgo < 172800) {
			return context.getString(R.string.fusion__fuzzy_yesterday);

		} else if (secondsAgo < 2592000) {
			count = secondsAgo / 60 / 60 / 24;
			return context.getString(R.string.fusion__fuzzy_days_ago, count);

		} else if (secondsAgo < 31104000) {
			// Integer division runs before Math.round and months count as 30 days: 5,184,000 s
			// gives 2.
			count = Math.round(secondsAgo / 60 / 60 / 24 / 30);

			if (count <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_month_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_months_ago, count);
			}

		} else {
			// Years count as 360 days: 62,208,000 s gives 24 months, which is 2 years.
			count = Math.round(secondsAgo / 60 / 60 / 24 / 30 / 12);

			if (count <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_year_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_years_ago, count);
			}
		}
	}
}
