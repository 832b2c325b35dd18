/*
 * Turns a duration in minutes into localized text of at most two units: the largest non-zero unit,
 * then the remainder of the next smaller one.
 */
package com.allenia.mobile.util;

import android.content.res.Resources;

import com.allenia.opet.R;

public class CalendarHelper {

  public static String formatDurationMultiline(long minutes, Resources r) {
    return formatDuration(minutes, "\n", r);
  }

  public static String formatDuration(long minutes, String separator, Resources r) {

    // A month counts as 30 days and a year as 12 such months, so 525600 minutes gives hour 8760,
    // day 365, month 12, year 1, and the output "1 year 0 month".
    long seconds = minutes * 60;

    long minute = (seconds / 60);
    long hour = (minute / 60);
    long hourMod = hour % 24;
    long day = (hour / 24);
    long dayMod = day % 30;
    long month = (day / 30);
    long year = (month / 12);
    long monthMod = month % 12;

    String yearTag = r.getString(R.string.YEAR);
    String monthTag = r.getString(R.string.MONTH);
    String dayTag = r.getString(R.string.DAY);
    String hourTag = r.getString(R.string.HOUR);
    String minuteTag = r.getString(R.string.MIN);
    String secondTag = r.getString(R.string.SECOND);

    // For example, 1500 minutes gives hour 25 and day 1, so the day branch returns 1 day and 1
    // hour; zero minutes ends in the seconds branch as 0.
    if (year > 0)
      return year + " " + yearTag + separator + monthMod + " " + monthTag;
    else if (month > 0)
      return month + " " + monthTag + separator + dayMod + " " + dayTag;
    else if (day > 0)
      return day + " " + dayTag + separator + hourMod + " " + hourTag;
    else if (hour > 0)
      return hour + " " + hourTag + separator + minute % 60 + " " + minuteTag;
    else if (minute > 0)
      return minute + " " + minuteTag;
    else
      return seconds + " " + secondTag;
  }
}
