/*
 * Lists the supported currencies plus UNKNOWN, and hands every per-currency detail to the
 * CurrencyHelper that currencyHelperFactory returns for the constant. The format methods call the
 * factory on each use, so replacing the factory changes their output at once.
 */
package io.mpos.platform.currency

import io.mpos.shared.core.DecimalNumber

enum class Currency {
    UNKNOWN,
    AED,
    AFN,
    ALL,
    AMD,
    ARS,
    AUD,
    AZN,
    BBD,
    BDT,
    BGN,
    BHD,
    BMD,
    BND,
    BOB,
    BRL,
    BSD,
    BWP,
    BZD,
    CAD,
    CHF,
    CLP,
    CNY,
    COP,
    CRC,
    CZK,
    DKK,
    DOP,
    DZD,
    EGP,
    EUR,
    GBP,
    GHS,
    GTQ,
    HKD,
    HNL,
    HRK,
    HUF,
    IDR,
    ILS,
    INR,
    JPY,
    JMD,
    JOD,
    KES,
    KRW,
    KWD,
    KYD,
    KZT,
    LBP,
    LKR,
    LRD,
    MAD,
    MOP,
    MUR,
    MXN,
    MYR,
    NGN,
    NOK,
    NZD,
    OMR,
    PAB,
    PEN,
    PHP,
    PKR,
    PLN,
    QAR,
    RON,
    RSD,
    RUB,
    SAR,
    SCR,
    SEK,
    SGD,
    THB,
    TND,
    TRY,
    TTD,
    TWD,
    UAH,
    USD,
    VND,
    XCD,
    YER,
    ZAR;

    /**
     * Lazy, so the value comes from whatever factory is set at first read and stays cached if
     * currencyHelperFactory changes later; the default factory gives 0.
     */
    val isoNumber: Int by lazy {
        currencyHelperFactory(this).isoNumber
    }

    val exponent: Int by lazy {
        currencyHelperFactory(this).exponent
    }

    fun formatAmountOnlyDigits(amount: DecimalNumber): String {
        return currencyHelperFactory(this).formatAmountOnlyDigits(amount)
    }

    fun formatAmountAndCurrency(amount: DecimalNumber): String {
        return currencyHelperFactory(this).formatAmountAndCurrency(amount)
    }
}
