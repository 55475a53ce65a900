/*
 * Message model holding one barcode string. toString wraps it in single quotes, so an unset
 * barcode prints as 'null'.
 */
package io.sydatra.payserver.bridge.model.message.scan;

/**
 * The scanned barcode.
 */
public class BarcodeDetailsData {

    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public String toString() {
        return "BarcodeDetailsData{" +
                "barcode='" + barcode + '\'' +
                '}';
    }
}
