/*
 * A SimpleDateFormat whose format and parse are routed to three inner UTC formatters. Formatting
 * always writes yyyy-MM-dd HH:mm:ss in UTC, while parsing accepts a string with a zone, without a
 * zone, or with a date only.
 */
package io.mpos.core.common.obfuscated;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtcDateFormat extends SimpleDateFormat {
    final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat dateTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ");

    public UtcDateFormat(){
        super("yyyy-MM-dd HH:mm:ss");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // All three inner formatters use UTC, so strings without a zone are read as UTC, not in
        // the device's zone.
        dateOnlyFormat.setTimeZone(utc);
        dateTimeFormat.setTimeZone(utc);
        dateTimeZoneFormat.setTimeZone(utc);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        // The superclass's own settings are bypassed; the output never carries a zone, for example
        // 2000-01-01 00:00:00.
        return dateTimeFormat.format(date, toAppendTo, fieldPosition);
    }

    // Tries date-time with zone first, then date-time, then date only
    @Override
    public Date parse(String string, ParsePosition position)  {
        // A failed SimpleDateFormat parse leaves the position's index unchanged, so the next
        // formatter starts at the same offset.
        Date parsedDate = dateTimeZoneFormat.parse(string, position);
        if (parsedDate != null){
            return parsedDate;
        }

        parsedDate = dateTimeFormat.parse(string, position);
        if (parsedDate != null){
            return parsedDate;
        }


        // Returns null if all three attempts fail; the position's error index then reflects this
        // last attempt.
        parsedDate = dateOnlyFormat.parse(string, position);
        return parsedDate;
    }
}
