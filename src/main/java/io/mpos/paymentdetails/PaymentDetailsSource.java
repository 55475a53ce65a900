/*
 * Lists where payment details came from and groups those sources by card technology through four
 * predicates, each a switch that names every constant explicitly.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsSource {
    UNKNOWN,
    ICC, MAGNETIC_STRIPE, MAGNETIC_STRIPE_FALLBACK, MANUAL,
    NFC_ICC, NFC_MAGSTRIPE, BARCODE, QR_CODE;

    public boolean isNfc() {
        switch (this) {
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                return true;
            case UNKNOWN:
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
            case ICC:
            case MANUAL:
            case BARCODE:
            case QR_CODE:
                return false;
        }
        // The trailing return is required because the compiler does not treat an enum switch as
        // exhaustive, so a constant added later without a case reaches here and yields false.
        return false;
    }

    /**
     * NFC_MAGSTRIPE counts as EMV as well as NFC, so the groups overlap; ICC, for instance, is
     * both EMV and contact.
     */
    public boolean isEmv() {
        switch (this) {
            case NFC_ICC:
            case NFC_MAGSTRIPE:
            case ICC:
                return true;
            case UNKNOWN:
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
            case MANUAL:
            case BARCODE:
            case QR_CODE:
                return false;
        }
        return false;
    }

    public boolean isMagstripe() {
        switch (this) {
            case NFC_ICC:
            case NFC_MAGSTRIPE:
            case UNKNOWN:
            case ICC:
            case MANUAL:
            case BARCODE:
            case QR_CODE:
                return false;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                return true;
        }
        return false;
    }

    /**
     * True for chip and both swipe variants, while MANUAL, BARCODE, QR_CODE and UNKNOWN are
     * neither contact nor NFC.
     */
    public boolean isContact() {
        switch (this) {
            case NFC_ICC:
            case NFC_MAGSTRIPE:
            case UNKNOWN:
            case MANUAL:
            case BARCODE:
            case QR_CODE:
                return false;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
            case ICC:
                return true;
        }
        return false;
    }
}
