/*
 * Builds the ordered chain of validators for a card payment or a refund. createValidationExecutor
 * picks an ICC chain or a magstripe chain from the payment source, gathers each validator's input
 * from the transaction's payment details, and wires them into a fail-fast executor.
 * createRefundValidationExecutor checks the parameters, then the referenced transaction, then the
 * amount.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class ValidatorFactory2 {

    /**
     * The transaction must be a DefaultTransaction with DefaultPaymentDetails, or the casts throw
     * ClassCastException. A null source throws NullPointerException at the switch.
     */
    public ValidationExecutor createValidationExecutor(Transaction transaction, ProviderMode mode) {
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        switch (source) {
            case ICC:
            case NFC_ICC:
            // NFC_MAGSTRIPE goes through the ICC chain, not the magstripe one.
            case NFC_MAGSTRIPE:
                return createIccValidationExecutor(defaultTransaction, mode);
            case MAGNETIC_STRIPE:
            // Fallback swipes still get the magstripe chain, where SourceValidator then rejects
            // them with SOURCE_INDICATES_FALLBACK.
            case MAGNETIC_STRIPE_FALLBACK:
                return createMagstripeValidationExecutor(defaultTransaction);
            default:
                // Other sources, such as UNKNOWN or MANUAL, get only a logged message and a null
                // return, so callers must check for null.
                Log.e("ValidatorFactory", "Cannot create validator for transaction with source:" + source);
                return null;
        }
    }

    public ValidationExecutor createRefundValidationExecutor(Transaction transaction, TransactionParameters parameters) {
        // RefundTransactionValidator comes before RefundAmountValidator, which reads the
        // transaction's amount without its own null check. RefundParametersValidator comes first,
        // so the amount check only sees amount and currency together or neither.
        return ValidationExecutor.create().failFast()
            .with(new RefundParametersValidator(parameters))
            .with(new RefundTransactionValidator(transaction))
            .with(new RefundAmountValidator(transaction, parameters));
    }

    private ValidationExecutor createIccValidationExecutor(DefaultTransaction transaction, ProviderMode mode) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = paymentDetails.getCustomerVerificationDetailed();
        // The ICC wrapper supplies the ICC information for the SRED check and the ARQC TLV data
        // that the currency, amount and TVR validators read.
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();
        TlvObject[] dataArqc = paymentDetailsIccWrapper.getDataArqc();

        // The provider mode is passed only to TvrValidator. The currency and amount validators
        // compare the transaction's own values against the ARQC data.
        return ValidationExecutor.create()
                .failFast()
                .with(new IccSredValidator(iccInformation))
                .with(new CvmPresenceValidator(customerVerificationDetailed))
                .with(new SchemeCvmValidator(scheme, customerVerificationDetailed))
                .with(new CurrencyValidator(transaction.getCurrency(), dataArqc))
                .with(new AmountMatchValidator(transaction.getAmount(), transaction.getCurrency(), dataArqc))
                .with(new TvrValidator(dataArqc, mode));
    }

    private ValidationExecutor createMagstripeValidationExecutor(DefaultTransaction transaction) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        PaymentDetailsCustomerVerificationDetailed customerVerification = defaultPaymentDetails.getCustomerVerificationDetailed();

        MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(defaultPaymentDetails)
                .getMagstripeInformation();
        // Magstripe information may be null, so the track 2 and service code values are read
        // null-safely. MagstripeInformationValidator runs first and reports that absence.
        String maskedTrack2 = magstripeInformation != null ? magstripeInformation.getMaskedTrack2() : null;
        MagstripeServiceCode serviceCode = magstripeInformation != null ? magstripeInformation.getServiceCode() : null;

        return ValidationExecutor.create()
                .failFast()
                .with(new MagstripeInformationValidator(magstripeInformation))
                .with(new CvmSignatureValidator(customerVerification))
                .with(new SchemeValidator(scheme))
                .with(new SourceValidator(source))
                .with(new ExpiryDateValidator(maskedTrack2))
                .with(new ServiceCodeValidator(serviceCode));
    }
}
