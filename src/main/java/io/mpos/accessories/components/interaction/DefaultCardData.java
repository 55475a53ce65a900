/*
 * Holds the card values read during an interaction as a value object compared field by field: the
 * SRED and KSN strings, a masked PAN, and an optional expiry month and year. No setters exist, so
 * the fields keep the values passed to the constructor.
 */
package io.mpos.accessories.components.interaction;

public class DefaultCardData implements CardData {

    private String sred;
    private String ksn;
    private String maskedPan;
    private String expiryMonth;
    private String expiryYear;

    /**
     * Only the masked PAN is set; sred, ksn and both expiry fields stay null.
     */
    public DefaultCardData(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public DefaultCardData(String sred, String ksn, String maskedPan) {
        // Delegates to the full constructor and passes null for the expiry month and year.
        this(sred, ksn, maskedPan, null, null);
    }

    public DefaultCardData(String sred, String ksn, String maskedPan, String expiryMonth, String expiryYear) {
        this.sred = sred;
        this.ksn = ksn;
        this.maskedPan = maskedPan;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    @Override
    public String toString() {
        // Prints every field, and null fields appear as the text null.
        return "CardData{" +
                "sred='" + sred + '\'' +
                ", ksn='" + ksn + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", expiryMonth='" + expiryMonth + '\'' +
                ", expiryYear='" + expiryYear + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses instanceof rather than comparing classes, so a subclass instance with the
        // same fields can compare equal to this one.
        if (!(o instanceof DefaultCardData)) return false;

        DefaultCardData that = (DefaultCardData) o;

        // Each field is compared in a null-safe way: two nulls match, but a null and a non-null
        // value do not.
        if (sred != null ? !sred.equals(that.sred) : that.sred != null) return false;
        if (ksn != null ? !ksn.equals(that.ksn) : that.ksn != null) return false;
        if (expiryMonth != null ? !expiryMonth.equals(that.expiryMonth) : that.expiryMonth != null) return false;
        if (expiryYear != null ? !expiryYear.equals(that.expiryYear) : that.expiryYear != null) return false;
        return maskedPan != null ? maskedPan.equals(that.maskedPan) : that.maskedPan == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, using the usual multiply-by-31 scheme
        // and 0 for null, so equal objects get equal hashes.
        int result = sred != null ? sred.hashCode() : 0;
        result = 31 * result + (ksn != null ? ksn.hashCode() : 0);
        result = 31 * result + (maskedPan != null ? maskedPan.hashCode() : 0);
        result = 31 * result + (expiryMonth != null ? expiryMonth.hashCode() : 0);
        result = 31 * result + (expiryYear != null ? expiryYear.hashCode() : 0);
        return result;
    }

    @Override
    public String getSred() {
        return sred;
    }

    @Override
    public String getKsn() {
        return ksn;
    }

    @Override
    public String getMaskedPan() {
        return maskedPan;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

}
