package io.getrelevant.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract;

import io.getrelevant.contextengine.interfacelib.SeerLocation;
import io.getrelevant.contextengine.interfacelib.SeerTimeWindow;
import io.getrelevant.service.db.SeerDBAdapter;

import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static final String RangeQueryFormat = "(%s<=%d OR %s<=%d) AND (%s>=%d OR %s>=%d)";
    /**
     * Four days in seconds: the Unix epoch fell on a Thursday, so adding this makes Sunday 00:00
     * UTC map to 0.
     */
    private static final long EPOCH_DOW_SECONDS_FROM_SUNDAY = 345600;
    private static final int SECONDS_PER_WEEK = 604800;
    private static final int SECONDS_PER_DAY = 86400;


    /**
     * Works in the default time zone through the deprecated Date setters; getDay() counts from
     * Sunday = 0. Example: Monday 10:30:00 local gives 1*86400 + 37800 = 124200. The int product
     * peaks at 6*86400000, which still fits.
     */
    public static long NormalizeTime(long nTimeValue)
    {
        // converts a time value in seconds into seconds elapsed since the start
        // of its week (local time)
        Date callDate = new java.util.Date(nTimeValue * 1000);
        long nNormalizedCallTimeMs = callDate.getTime();

        callDate.setHours(0);
        callDate.setMinutes(0);
        callDate.setSeconds(0);
        nNormalizedCallTimeMs -= callDate.getTime();

        int nDay = callDate.getDay();

        return (nNormalizedCallTimeMs + nDay * 24 * 60 * 60 * 1000) / 1000;
    }

    /**
     * Scans every phone row and returns the contact of the first digit-wise match, or -1 when none
     * matches.
     */
    public static int ContactIdByPhoneNumber(Context ctx, String phoneNumber) {

        int nContactId = -1;

        Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.Data.MIMETYPE
                        + "='"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        + "'", null, null);

        if (c.moveToFirst()) {

            do {
                if (PhoneNumberMatch(phoneNumber, c.getString(1))) {
                    // we have a matching phone number
                    nContactId = c.getInt(0);
                    break;
                }
            } while (c.moveToNext());
        }

        c.close();
        return nContactId;
    }

    /**
     * Only digits are compared, so "+1 (555) 010-0199" matches "15550100199", but a number with
     * and without its country prefix does not. A null argument throws from CleanPhoneNumber.
     */
    public static Boolean PhoneNumberMatch(String Number1, String Number2) {
        String origPhone1Cleaned = CleanPhoneNumber(Number1);
        String origPhone2Cleaned = CleanPhoneNumber(Number2);
        if ( origPhone1Cleaned.length() == origPhone2Cleaned.length() &&
                origPhone1Cleaned.equalsIgnoreCase(origPhone2Cleaned) ) {

            return true;
        }
        return false;
    }

    public  static String CleanPhoneNumber(String origPhone)
    {
        char[] origPhoneChars = origPhone.toCharArray();
        char[] origPhoneCleaned = new char[origPhoneChars.length];
        int j = 0, i;
        for ( i = 0; i < origPhoneChars.length; i++ )
        {
            if (Character.isDigit(origPhoneChars[i]) )
            {
                origPhoneCleaned[j] = origPhoneChars[i];
                j++;
            }
        }
        return (new String(origPhoneCleaned)).trim();
    }

    /**
     * This function converts SeerTimeWindow object into start time and end time values as seconds from start of the week
     * @param TimeWindow [IN] - Instance of SeerTimeWindow Object
     * @param range [OUT] - Two element array where the start time and end time will be saved as seconds from start of the week
     * @return true if specified SeerTimeWindow object was valid, false otherwise
     */
    public static boolean SeerTimeWindowToSeconds(SeerTimeWindow TimeWindow, long[] range) throws IllegalArgumentException
    {
        if ( range == null || range.length < 2)
            throw new IllegalArgumentException();
        if ( TimeWindow == null || TimeWindow.nResolution <= 0 || TimeWindow.nResolution > SECONDS_PER_WEEK
             || TimeWindow.nTimeOfDay < 0 || TimeWindow.nWindowLength < 0 || TimeWindow.nDayOfWeek < 0)
            return false;
        // Integer division, so a resolution that does not divide 86400 truncates, and one above
        // 86400 gives 0 seconds per slot. Example: resolution 24 is 3600 per slot; day 2, slot 9,
        // length 3 gives 205200 to 216000. The modulo wraps past the end of the week, so range[1]
        // can be below range[0].
        int secondsPerSlot = SECONDS_PER_DAY / TimeWindow.nResolution;
        range[0] = (TimeWindow.nDayOfWeek * SECONDS_PER_DAY + TimeWindow.nTimeOfDay * secondsPerSlot) % SECONDS_PER_WEEK;
        range[1] = (range[0] + TimeWindow.nWindowLength * secondsPerSlot) % SECONDS_PER_WEEK;
        return true;
    }

    /**
     * UTC based, unlike NormalizeTime, which uses local time.
     */
    public static long GetTOW(long unixTime)
    {
        return (unixTime + EPOCH_DOW_SECONDS_FROM_SUNDAY) % SECONDS_PER_WEEK;
    }

    /**
     * Returns query string that can be used to perform range query
     * @param rangeNames [IN] : Range names split range query by. If range names are "start" and "end" query will be of
     * format "(start<=rangeValues[0] OR end<=rangeValues[1]) AND (start>=rangeValues[0] OR end>=rangeValues[1])"
     * @param rangeValues [IN] : range values as determined by the caller.
     * @return valid string for range query
     * @throws IllegalArgumentException if rangeNames or rangeValues are null or either has less than 2 elements
     */
    public static String GetRangeQueryString(String[] rangeNames, long[] rangeValues) throws IllegalArgumentException
    {
        if ( rangeNames == null || rangeNames.length < 2 || rangeValues == null || rangeValues.length < 2)
            throw new IllegalArgumentException();
        // Locale.US keeps the digits ASCII so the result stays valid SQL.
        return String.format(Locale.US, RangeQueryFormat, rangeNames[0], rangeValues[0], rangeNames[1], rangeValues[1], rangeNames[0], rangeValues[0], rangeNames[1], rangeValues[1]);
    }

    /**
     * Returns the first cluster whose box holds the point (left <= lon <= right, bottom <= lat <=
     * top), or -1 when none matches or SQLite fails.
     */
    public static int POIToClusterId(SeerDBAdapter dbAdapter, SeerLocation POI) {
        Cursor c = null;
        int nPOIIndex = -1;
        try {
            c = SeerDBAdapter._database.query(
                    "POIInferenceEngineClusters", null,
                    String.format(Locale.US, "%s>=%f AND %s<=%f AND %s>=%f AND %s<=%f",
                    		"right",
                            POI.dLongitude,
                    		"left",
                            POI.dLongitude,
                    		"top",
                            POI.dLatitude,
                            "bottom",
                            POI.dLatitude),
                    null, null, null, null);

            if (c.moveToFirst())
            {
                int nClusterIdIndex = c
                        .getColumnIndex("clusterId");
                nPOIIndex = c.getInt(nClusterIdIndex);

            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return nPOIIndex;
    }
}
