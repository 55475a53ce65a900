/*
 * Wraps one scanned barcode string; createEmpty supplies a non-null placeholder instance.
 */
package io.mpos.accessories.components.barcode;

public class BarcodeDetails {

    private String barcode;

    public BarcodeDetails(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public static BarcodeDetails createEmpty(){
        return new BarcodeDetails("");
    }
}
