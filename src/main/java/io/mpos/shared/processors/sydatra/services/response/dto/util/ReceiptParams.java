/*
 * Holds a receipt's locale, region and timezone strings, with no setters, and compares and hashes
 * instances by all three values.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.util;

public class ReceiptParams {
    private String locale;
    private String region;
    private String timezone;

    public ReceiptParams(String locale, String region, String timezone) {
        this.locale = locale;
        this.region = region;
        this.timezone = timezone;
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // ReceiptParams, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        ReceiptParams that = (ReceiptParams) o;

        if (!locale.equals(that.locale)) return false;
        if (!region.equals(that.region)) return false;
        return timezone.equals(that.timezone);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, multiplying by 31 at each step, so
        // equal instances give equal hash codes.
        int result = locale.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + timezone.hashCode();
        return result;
    }
}
