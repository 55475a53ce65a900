/*
 * Fixed service code "101" whose every method returns a constant: no chip, no PIN requirement and
 * no PIN-when-feasible, but goods and services are allowed. The class does not override equals or
 * hashCode, so instances compare by identity.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DummySignatureMagstripeServiceCode implements MagstripeServiceCode {

    @Override
    public String getServiceCode() {
        return "101";
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        return true;
    }

    @Override
    public String toString() {
        return "DummySignatureMagstripeServiceCode{" +
                "mServiceCode='101'" +
                ", mInterchangeDesignator=1" +
                ", mServiceRequirement=" + "01" +
                '}';
    }
}
