/*
 * Read-only view of a magstripe service code: the raw string and the chip, PIN and
 * goods-and-services flags it implies.
 */
package io.mpos.shared.paymentdetails;

public interface MagstripeServiceCode {

    public String getServiceCode();
    public boolean serviceCodeIndicatesChipPresent();
    public boolean serviceCodeIndicatesPINRequired();
    public boolean serviceCodeIndicatesPINWhenFeasible();
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed();
}
