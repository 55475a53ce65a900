/*
 * Formats amounts and dates and looks up transaction status text for a locale that can be changed.
 * Every method reads the current locale when it is called, so a setLocale call affects all later
 * formatting and lookups. The status text comes from the injected integrator helper.
 */
package io.mpos.java.internal;

import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class JavaLocalizationToolbox implements SettableLocalizationToolbox {
    private Locale mLocale;
    private IntegratorInformationHelper integratorInformationHelper;

    public JavaLocalizationToolbox(IntegratorInformationHelper integratorInformationHelper) {
        // The JVM default locale is captured once here. Later changes to the JVM default are not
        // seen.
        this.mLocale = Locale.getDefault();
        this.integratorInformationHelper = integratorInformationHelper;
    }

    public JavaLocalizationToolbox(Locale locale, IntegratorInformationHelper integratorInformationHelper) {
        this.mLocale = locale;
        this.integratorInformationHelper = integratorInformationHelper;
    }

    @Override
    public String formatAmount(BigDecimal amount, Currency currency) {
        // The wrapper is built on each call with the current locale, so a locale change takes
        // effect at once.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, mLocale);
        return currencyWrapper.formatAmountAndCurrency(amount);
    }

    @Override
    public String formatDate(long date) {
        Date d = new java.util.Date(date);

        int dateStyle = DateFormat.LONG;
        // LONG style spells out the month name, as in the locale's full written date.
        DateFormat df = DateFormat.getDateInstance(dateStyle, mLocale);

        return df.format(d);
    }

    @Override
    public String formatTimeAndDate(long date) {
        Date d = new java.util.Date(date);

        int dateStyle = DateFormat.LONG;
        int timeStyle = DateFormat.SHORT;

        // This gives a long-style date followed by a short-style time, without seconds, ordered as
        // the locale prefers.
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, mLocale);

        return df.format(d);
    }

    @Override
    public String getInformation(TransactionStatusDetailsCodes transactionStatusInformationCode, TransactionType transactionType, TransactionWorkflowType transactionWorkflowType, TransactionVerificationResults verificationResults) {
        // The current locale is passed through, so the helper returns text in the selected
        // language.
        return this.integratorInformationHelper.getInformation(transactionStatusInformationCode, this.mLocale, transactionType, transactionWorkflowType, verificationResults);
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public void setLocale(Locale locale) {
        // No null check is made. A null locale is stored as it is and passed to the formatters.
        this.mLocale = locale;
    }
}
