/*
 * Holds card data in five string fields that are set only through the constructors and read
 * through getters. The two expiry fields go beyond the CardData interface. Equality and hashing
 * cover all five fields and treat two nulls as a match, so instances made by different
 * constructors compare by content alone.
 */
package io.mpos.accessories.components.interaction;

/**
 * Default implementation of the {@link CardData}.
 */
public class DefaultCardData implements CardData {

    private String sred;
    private String ksn;
    private String maskedPan;

    private String expiryMonth;
    private String expiryYear;

    /**
     * Only maskedPan is set; sred, ksn and both expiry fields stay null, so this instance equals
     * another only if those are null there too.
     */
    public DefaultCardData(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public DefaultCardData(final String sred, final String ksn, final String maskedPan, final String expiryMonth, final String expiryYear) {
        this.sred = sred;
        this.ksn = ksn;
        this.maskedPan = maskedPan;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    /**
     * Delegates with null expiry values, so both expiry getters return null for cards built this
     * way.
     */
    public DefaultCardData(final String sred, final String ksn, final String maskedPan) {
        this(sred, ksn, maskedPan, null, null);
    }

    @Override
    public String toString() {
        return "CardData{" +
                "sred='" + sred + '\'' +
                ", ksn='" + ksn + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", expiryMonth='" + expiryMonth + '\'' +
                ", expiryYear='" + expiryYear + '\'' +
                '}';
    }

    /**
     * Uses instanceof, so a subclass instance can equal this one; each field check is null-safe,
     * e.g. null sred on both sides passes while null versus "x" fails.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultCardData)) return false;

        DefaultCardData cardData = (DefaultCardData) o;

        if (sred != null ? !sred.equals(cardData.sred) : cardData.sred != null) return false;
        if (ksn != null ? !ksn.equals(cardData.ksn) : cardData.ksn != null) return false;
        if (expiryMonth != null ? !expiryMonth.equals(cardData.expiryMonth) : cardData.expiryMonth != null)
            return false;
        if (expiryYear != null ? !expiryYear.equals(cardData.expiryYear) : cardData.expiryYear != null) return false;
        return maskedPan != null ? maskedPan.equals(cardData.maskedPan) : cardData.maskedPan == null;
    }

    /**
     * Hashes the same five fields that equals compares, counting null as 0, so hashCode stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = sred != null ? sred.hashCode() : 0;
        result = 31 * result + (ksn != null ? ksn.hashCode() : 0);
        result = 31 * result + (maskedPan != null ? maskedPan.hashCode() : 0);
        result = 31 * result + (expiryMonth != null ? expiryMonth.hashCode() : 0);
        result = 31 * result + (expiryYear != null ? expiryYear.hashCode() : 0);
        return result;
    }

    public String getSred() {
        return sred;
    }

    public String getKsn() {
        return ksn;
    }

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
