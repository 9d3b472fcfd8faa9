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
		// Whole seconds elapsed since date; a date in the future gives a negative value.
		int secondsSinceEpoch = (int) ((System.currentTimeMillis() - date.getTime()) / 1000);
		int numNum;

		if (secondsSinceEpoch < 0) {
			return context.getString(R.string.fusion__fuzzy_not_yet);

		} else if (secondsSinceEpoch < 1) {
			return context.getString(R.string.fusion__fuzzy_just_now);

		} else if (secondsSinceEpoch < 60) {
			// Only a value of exactly 1 reaches this branch.
			if (secondsSinceEpoch <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_second_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_seconds_ago, secondsSinceEpoch);
			}

		} else if (secondsSinceEpoch < 120) {
			return context.getString(R.string.fusion__fuzzy_a_minute_ago);

		} else if (secondsSinceEpoch < 2700) {
			// Covers 120–2699 seconds; for example 2699 / 60 = 44 minutes.
			numNum = secondsSinceEpoch / 60;
			return context.getString(R.string.fusion__fuzzy_minutes_ago, numNum);

		} else if (secondsSinceEpoch < 5400) {
			return context.getString(R.string.fusion__fuzzy_an_hour_ago);

		} else if (secondsSinceEpoch < 86400) {
			// Integer division; for example 7200 gives 2 hours.
			numNum = secondsSinceEpoch / 60 / 60;
			return context.getString(R.string.fusion__fuzzy_hours_ago, numNum);

		} else if (secondsSinceEpoch < 172800) {
			return context.getString(R.string.fusion__fuzzy_yesterday);

		} else if (secondsSinceEpoch < 2592000) {
			numNum = secondsSinceEpoch / 60 / 60 / 24;
			return context.getString(R.string.fusion__fuzzy_days_ago, numNum);

		} else if (secondsSinceEpoch < 31104000) {
			// Months are 30 days. The divisions are integer, so the value is already whole before
			// Math.round; 5184000 seconds gives 2.
			numNum = Math.round(secondsSinceEpoch / 60 / 60 / 24 / 30);

			if (numNum <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_month_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_months_ago, numNum);
			}

		} else {
			// Years are 360 days (31104000 seconds), which matches the bound above.
			numNum = Math.round(secondsSinceEpoch / 60 / 60 / 24 / 30 / 12);

			if (numNum <= 1) {
				return context.getString(R.string.fusion__fuzzy_one_year_ago);

			} else {
				return context.getString(R.string.fusion__fuzzy_years_ago, numNum);
			}
		}
	}
}
