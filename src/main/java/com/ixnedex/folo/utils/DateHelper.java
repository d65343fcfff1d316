/*
 * Converts dates between Date objects and several string patterns, mostly "yyyy-MM-dd", plus
 * timestamp, display and weekday forms. It also shifts dates by whole days, measures day gaps and
 * keeps two process-wide selected dates. Each call builds its own SimpleDateFormat or Calendar, so
 * no formatter is shared between calls. Failure handling differs by method: some parsers fall back
 * to the current time, others return null, and the string converters return "". Each of them
 * prints the stack trace first. The selected dates live in static fields; setters overwrite them
 * and getters hand back the same stored reference, so every caller in the process sees one shared
 * value.
 */
package com.ixnedex.folo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateHelper {
    private static final String TAG = "DateHelper";

    /**
     * Shared value behind getCurrentDate/setCurrentDate. It starts as the moment the class is
     * loaded and changes only through setCurrentDate.
     */
    private static Date selectedDate = new Date();
    /**
     * A second shared date for the profile getter and setter, initialised the same way and
     * independent of selectedDate.
     */
    private static Date selectedProfileDate = new Date();

    /**
     * Parses "yyyy-MM-dd" to midnight in the default time zone. Unlike convertStringIntoDates, a
     * bad string yields the current time rather than null, so callers cannot tell bad input from
     * now. SimpleDateFormat is lenient by default, so an out-of-range day such as 30 in a 28-day
     * month rolls into the next month.
     */
    public static Date getDateFromStringDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            frommattedDate = new Date();
        }
        return frommattedDate;
    }

        /*Date functions*/

    public static Date getNextDate(Date target) {
        // Adding to DAY_OF_YEAR through Calendar rolls month and year boundaries, so the last day
        // of a year moves to the first of the next, and the time of day is kept. Any exception,
        // such as from a null target, is caught and the method returns null.
        Date tommorowDate = null;

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(target);

            calendar.add(Calendar.DAY_OF_YEAR, 1);
            tommorowDate = calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return tommorowDate;
    }


    public static Date getPreviousDate(Date date) {
        // Same as getNextDate but one day back; it also returns null if the Calendar step throws.
        Date prevDate = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            prevDate = calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return prevDate;
    }

    public static Date getDateWithDiffOfDays(int diffofDays, Date myDate) {
        // diffofDays may be negative: -7 gives the same time one week earlier. It returns null if
        // the Calendar step throws.
        Date modifiedDate = null;

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(myDate);
            calendar.add(Calendar.DAY_OF_YEAR, diffofDays);
            modifiedDate = calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return modifiedDate;
    }

    public static String getDayFromDate(Date date) {
        // "EEEE" gives the full weekday name in the default locale; the date is formatted once for
        // the log and again for the result.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
        FoloLog.e(TAG, "getDayFromDate : " + simpleDateformat.format(date));
        return simpleDateformat.format(date);
    }


    public static String convertCompleteDateToDateMonth(Date date) {
        // Two-digit day and full month name in the default locale, e.g. day 5 of the third month
        // gives "05 March" in English.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd MMMM");
        return simpleDateformat.format(date);
    }

    public static String convertCompleteDateToDateAndFullMonth(Date date) {
        // Uses the same "dd MMMM" pattern as convertCompleteDateToDateMonth, so both return
        // identical text.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd MMMM");
        return simpleDateformat.format(date);
    }


    public static Date convertDateMonthToDate(String totalDate) {
        // "dd MMM" has no year, so a parsed value falls in the parser's default year, 1970, at
        // midnight. Unparseable text falls back to the current time.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(totalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            frommattedDate = new Date();
        }
        return frommattedDate;
    }

    /**
     * An unparseable input makes convertStringIntoDates return null, and gives an empty string.
     */
    public static String convertCompleteDateToMonthDate(String date) {
        // Input is "yyyy-MM-dd" and output is abbreviated month then day, e.g. "Mar 05" in
        // English.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd");
        Date monthDate = convertStringIntoDates(date);
        return monthDate == null ? "" : simpleDateformat.format(monthDate);
    }


    public static String getCurrentDateString(Date currentDate) {
        // Formats whichever date is passed; it does not read selectedDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(currentDate);
    }

    public static Date getCurrentDate() {
        // Returns the stored reference itself, after logging it.
        FoloLog.e(TAG, "getCurrentDate() selectedDate is : " + selectedDate);
        return selectedDate;
    }

    public static void setCurrentProfileDate(Date date) {
        // Stores the given reference as is; null is accepted and later returned by
        // getCurrentProfileDate.
        FoloLog.e(TAG, "setCurrentProfileDate() date is : " + date);
        selectedProfileDate = date;
    }


    public static Date getCurrentProfileDate() {
        return selectedProfileDate;
    }


    public static void setCurrentDate(Date date) {
        selectedDate = date;
    }

    public static String getDayNameWithDateStr(String date) {
        // "yyyy-MM-dd" in, full weekday name out. Any failure, including null input, leaves the
        // result "".
        String day = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
            Date dateObj = sdf.parse(date);
            day = simpleDateformat.format(dateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String getNoOfDaysDiffDates(String currentDate, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails the Calendar keeps the current time, so the result is today shifted by
        // days. Otherwise, e.g. "Y-01-30" with days 3 gives "Y-02-02" after the month rollover.
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(sdf.parse(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf1.format(c.getTime());
    }

    public static String getFormattedCurrentDateString() {
        // Today in "yyyy-MM-dd" for the default time zone; getComingBirthday compares against
        // this.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }


    public static Date convertStringIntoDates(String date) {
        // Returns null when the text does not match "yyyy-MM-dd".
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frommattedDate;
    }

    public static Date convertTimestampStringIntoDates(String date) {
        // Full timestamp with a 24-hour HH field; null on a mismatch.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frommattedDate;
    }



    public static Date convertStringDateToDate(String date) {
        // Same pattern and null-on-failure behaviour as convertStringIntoDates.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frommattedDate;
    }

    /**
     * Whole days between two instants, ignoring which comes first; fractions of a day are dropped,
     * so a 23-hour gap counts as 0.
     */
    public static long getDiffOffDays(Date startDate, Date endDate) {
        //milliseconds
        FoloLog.d(TAG, "0123 getDiffOffDays() startDate is : " + startDate);
        FoloLog.d(TAG, "0123 getDiffOffDays() endDate is : " + endDate);

        long different = endDate.getTime() - startDate.getTime();

        // TimeUnit.convert truncates toward zero: 129,600,000 ms (36 hours) becomes 1 day, and -36
        // hours becomes -1.
        long days = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);

        FoloLog.e(TAG, "0123 getDiffOffDays() days is : " + days);

        // Dropping the sign makes the argument order irrelevant: both orders give 1 for the
        // 36-hour case.
        if (days < 0) {
            days = -days;
        }

        return days;
    }


    public static String convertDateStringToServerFormat(String date) {
        // Space-separated numeric "dd MM yyyy" becomes "yyyy-MM-dd", e.g. "05 11 Y" gives
        // "Y-11-05"; "" on failure.
        String day = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = sdf.parse(date);
            day = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String convertDateStringToCountdownDateFormat(String date) {
        // "yyyy-MM-dd" becomes abbreviated month, comma, day and full weekday, e.g. "Nov, 05 "
        // followed by that day's name.
        String day = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM, dd EEEE");
            Date parsedDate = sdf.parse(date);
            day = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static int getDayOfWeek(Date date) {
        // Returns Calendar's constants, 1 for SUNDAY through 7 for SATURDAY, whatever the locale's
        // first day of the week.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }


    public static Date convertTimeStringIntoDateFormat(String date) {
        // Minute-precision "yyyy-MM-dd HH:mm"; null on a mismatch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frommattedDate;
    }

    public static String convertIntoStandardDateFormat(String date) {
        // Keeps only the date part of a "yyyy-MM-dd hh:mm:ss" string; "" on failure.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String convertCountdownDateFormatToStringFormat(String date) {
        // Reverses convertDateStringToCountdownDateFormat, but the pattern carries no year, so the
        // year in the result does not come from the input.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd EEEE");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getDateAndMonth(String date) {
        // "yyyy-MM-dd" to day and month, e.g. "Y-11-05" gives "05-11".
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MM");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String dotSeparatedDateFormat(String date) {
        // Two-digit year form: "Y-11-05" gives "05.11." followed by the last two digits of Y.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd.MM.yy");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    public static String dotSeparatedDateFormatForProfile(String date) {
        // Four-digit year form of dotSeparatedDateFormat, the inverse of dotToHyphonDateFormat.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd.MM.yyyy");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getUserBirthdayDate(String date) {
        // Returns only the two-digit day of month, e.g. "05"; "" on failure.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    public static String dotToHyphonDateFormat(String date) {
        // Parses "dd.MM.yyyy" and writes "yyyy-MM-dd"; "" on failure.
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = sdf.parse(date);
            s = simpleDateformat.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    public static Date getTimeTableDateObjectForSort(String date) {
        // Same pattern as convertTimeStringIntoDateFormat; the returned Date orders entries
        // chronologically, and is null for unparseable text, which a comparator would have to
        // handle.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date frommattedDate = null;
        try {
            frommattedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frommattedDate;
    }

    public static String getYearFromDate(Date date) {
        // Four-digit year of the given instant in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        return dateFormat.format(date);
    }

    /**
     * The coming birthday ("yyyy-MM-dd") of a birth date: its day and month in this year, or in
     * the next year once passed.
     */
    public static String getComingBirthday(String birthDate) {
        // Current year as an int, taken by formatting now with "yyyy".
        int year = Integer.parseInt(getYearFromDate(new Date()));
        // substring(4) keeps "-MM-dd" from a "yyyy-MM-dd" birth date; fewer than 4 characters
        // throws. E.g. a birth date ending "-03-15" gives "Y-03-15".
        String birthday = year + birthDate.substring(4);
        // Zero-padded "yyyy-MM-dd" strings sort like dates, so a negative compareTo means the day
        // has passed this year. In that case "Y-03-15" checked later in Y becomes "(Y+1)-03-15"; a
        // birthday equal to today stays in this year.
        if (birthday.compareTo(getFormattedCurrentDateString()) < 0)
            birthday = (year + 1) + birthDate.substring(4);
        return birthday;
    }
}
