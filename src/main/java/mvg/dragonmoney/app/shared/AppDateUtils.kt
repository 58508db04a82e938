/*
 * Converts between Date, Calendar and the string formats used for display, server requests and
 * birth dates, using SimpleDateFormat with the default time zone. The timestamp parser returns
 * null on a ParseException instead of throwing, but the birth-day parser and formatDate let it
 * propagate.
 */
package mvg.dragonmoney.app.shared

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val DATE_OF_BIRTH_PATTERN = "yyyy-MM-dd"

fun calculateDate(day: Int): String {
  val cal = Calendar.getInstance()
  val date = Date()
  // The offset is day minus one days, so day 1 gives today's date and day 3 gives the date two
  // days ahead.
  date.time = cal.time.time + (day - 1) * 24L * 60L * 60L * 1000L
  return SimpleDateFormat("dd.MM.yyyy").format(date)
}

fun calculateDateForServer(day: Int): String {
  val cal = Calendar.getInstance()
  val date = Date()
  // There is no minus one here, so day 1 gives this same clock time tomorrow, with the hours,
  // minutes and seconds kept.
  date.time = cal.time.time + day * 24L * 60L * 60L * 1000L
  return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date)
}

fun convertDate(date: Date): String {
  return SimpleDateFormat("yyyy-MM-dd").format(date)
}

fun convertToDate(date: String?): Date? {
  return date?.let {
    // Accepts timestamps with or without milliseconds
    convertToDateIfCan(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"), date)
      ?: convertToDateIfCan(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), date)
  }
}

fun convertToDateIfCan(format: SimpleDateFormat, date: String): Date? {
  return try {
    format.parse(date)
  } catch (e: ParseException) {
    // The failure is logged and turned into null, so convertToDate can try the next pattern.
    e.printStackTrace()
    null
  }
}

fun convertToBirthDayFormat(day: Int, month: Int, year: Int): String {
  val calendar = Calendar.getInstance()
  calendar[Calendar.DAY_OF_MONTH] = day
  // Calendar months are zero-based, so month must be 0 for January. The fields are set on the
  // current instant, so its time of day stays but is not printed.
  calendar[Calendar.MONTH] = month
  calendar[Calendar.YEAR] = year
  val date = calendar.time
  return SimpleDateFormat(DATE_OF_BIRTH_PATTERN).format(date)
}

fun String.convertBirthDayFormatToCal(): Calendar {
  val calendar = Calendar.getInstance()
  calendar.time = SimpleDateFormat(DATE_OF_BIRTH_PATTERN, Locale.ENGLISH).parse(this)
  return calendar
}

//Format date by pattern yyyy-MM-dd HH:mm
@Throws(ParseException::class)
fun formatDate(date: String): String {
  // Reads up to the seconds and leaves the fraction unread: SimpleDateFormat would count all six
  // digits (microseconds) as milliseconds.
  val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date)!!
  // The output uses the default time zone, the same as the parser, so the clock time comes out
  // unchanged.
  val output = SimpleDateFormat("yyyy-MM-dd HH:mm")
  return output.format(input)
}
