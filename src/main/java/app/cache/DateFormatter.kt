/*
 * Turns millisecond timestamps into date-time text in one of three field orders chosen from the
 * default locale, and turns a frame count into a short duration string. The init block fixes
 * region and dateFormat once, and formatDateTime switches on the same RegionMapper.ordinal result,
 * so its arguments line up with the pattern chosen at startup.
 */
package app.cache

import android.annotation.SuppressLint
import app.session.RegionMapper
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {

  @SuppressLint("ConstantLocale")
  val calendar = Calendar.getInstance(Locale.getDefault())
  @SuppressLint("ConstantLocale")
  val region: Int
  val dateFormat: String

  fun formatDateTime(timestamp: Long): String {
    // The shared calendar is changed on every call, so setting its time and reading its fields
    // happen under one lock; without it, concurrent callers could read each other's date.
    synchronized(calendar) {
      calendar.time = Date(timestamp)
      // Calendar.MONTH is zero-based, hence the +1 below; March reads as 2 and becomes 03, or 3
      // for "MAR".
      return when (RegionMapper.ordinal(region)) {
        0 -> String.format(
          this.dateFormat, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(
            Calendar.DAY_OF_MONTH), calendar.get(
            Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)
        );

        1 -> String.format(
          this.dateFormat, this.monthAbbreviation(calendar.get(Calendar.MONTH) + 1), calendar.get(
            Calendar.DAY_OF_MONTH
          ), calendar.get(Calendar.YEAR), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(
            Calendar.MINUTE
          )
        );

        2 -> String.format(
          this.dateFormat, calendar.get(Calendar.DAY_OF_MONTH), this.monthAbbreviation(
            calendar.get(Calendar.MONTH) + 1
          ), calendar.get(Calendar.YEAR), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(
            Calendar.MINUTE
          )
        );

        else -> throw NoWhenBranchMatchedException()
      }
    }
  }

  fun formatDuration(duration: Int): String {
    // With frames (60 a second) as input, 7380 gives 2 minutes and 3 seconds, formatted as "02:03".
    val days = duration / 216000
    val hours = duration % 216000 / 3600
    val minutes = duration % 3600 / 60
    // Adding a full 216000 to the example gives 223380, so days 1, hours 2, minutes 3, printed as
    // "1.02.03".
    return if (days > 0) {
      String.format("%d.%02d.%02d", days, hours, minutes)
    } else {
      String.format("%02d:%02d", hours, minutes)
    }
  }

  /**
   * Expects 1 to 12; any other value yields "XXX".
   */
  fun monthAbbreviation(month: Int): String {
    when (month) {
      1 -> return "JAN"
      2 -> return "FEB"
      3 -> return "MAR"
      4 -> return "APR"
      5 -> return "MAY"
      6 -> return "JUN"
      7 -> return "JUL"
      8 -> return "AUG"
      9 -> return "SEP"
      10 -> return "OCT"
      11 -> return "NOV"
      12 -> return "DEC"
      else -> return "XXX"
    }
  }

  init {
    val locale = Locale.getDefault();
    // 1: year first, 2: month name first, 3: day first
    val order = when (locale) {
      // Locales are compared with equals, so a default of ja_JP matches JAPAN, a bare ja matches
      // JAPANESE, and en_GB falls through to 3.
      Locale.JAPANESE, Locale.JAPAN, Locale.GERMAN, Locale.GERMANY -> 1;
      Locale.US -> 2;
      else -> 3;
    };
    region = order;
    dateFormat = when(RegionMapper.ordinal(order)) {
      0->"%04d.%02d.%02d %02d:%02d"
      1 -> "%s.%02d.%04d %02d:%02d"
      2 -> "%02d.%s.%04d %02d:%02d"
      else -> throw NoWhenBranchMatchedException()
    }
  }
}
