package io.mpos.shared.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time zone and date format helpers. Time zones travel as ISO 8601 offsets such as "+02:00".
 */
public final class TimeHelper {

    /**
     * The offset at the end of an ISO 8601 date-time: "Z", "+hh", "+hhmm" or "+hh:mm".
     */
    private static final Pattern ISO8601_OFFSET = Pattern.compile("(Z|[+-]\\d{2}(?::?\\d{2})?)$");

    private TimeHelper() {
    }

    public static TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    public static String getCurrentTimeZoneString() {
        return timeZoneToOffsetString(getCurrentTimeZone());
    }

    /**
     * The offset of the zone a transaction was created in; the device's current zone when the
     * transaction has none.
     */
    public static String getTimeZoneFromCreatedTimeZone(TimeZone createdTimeZone) {
        return timeZoneToOffsetString(createdTimeZone != null ? createdTimeZone : getCurrentTimeZone());
    }

    /**
     * The zone's offset from UTC right now, as "+hh:mm" or "-hh:mm"; null for a null zone.
     */
    public static String timeZoneToOffsetString(TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60_000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * The fixed-offset zone named by the offset at the end of an ISO 8601 date-time, or null when
     * the string carries no offset.
     */
    public static TimeZone extractTimeZoneFromIso8601String(String iso8601) {
        if (iso8601 == null) {
            return null;
        }
        Matcher matcher = ISO8601_OFFSET.matcher(iso8601.trim());
        if (!matcher.find()) {
            return null;
        }
        String offset = matcher.group(1);
        return TimeZone.getTimeZone("Z".equals(offset) ? "UTC" : "GMT" + offset);
    }

    /**
     * A date format for machine-readable dates: its digits and names do not depend on the
     * device's locale.
     */
    public static SimpleDateFormat createDateTimeFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
