package io.mpos.paymentdetails

import java.math.BigDecimal

/**
 * The surcharge offered to the shopper.
 */
data class SurchargeInformation(val amount: BigDecimal)
