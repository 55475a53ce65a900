/*
 * Base for startable transaction processes that take none of the interactive continue calls. Each
 * of those methods throws a parameter-invalid error naming the method that was called, and
 * subclasses override only what their flow supports. It also provides nullSafeEquals for comparing
 * objects that may be null.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactionprovider.StartableTransactionProcess;

import java.util.Locale;

public abstract class UnsupportedStartableTransactionProcess implements StartableTransactionProcess {

    /**
     * Every continue method below delegates to unsupportedCall, so each of them always throws and
     * never returns normally.
     */
    @Override
    public void continueWithCustomerSignatureSkipped() {
        unsupportedCall("continueWithCustomerSignatureSkipped()");
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        unsupportedCall("continueWithCustomerSignatureOnReceipt()");
    }

    @Override
    public void continueWithCustomerSignature(byte[] signatureImageAsPngData, boolean storeAsJpgOnBackend) {
        unsupportedCall("continueWithCustomerSignature()");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        unsupportedCall("continueWithCustomerIdentityVerified()");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {
        unsupportedCall("continueWithSelectedApplication()");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        unsupportedCall("continueCheckingSavingsSelectionWithSavings()");
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        unsupportedCall("continueCheckingSavingsSelectionWithChecking()");
    }

    @Override
    public void continueLanguageSelectionWith(Locale locale) {
        unsupportedCall("continueLanguageSelectionWith(Locale language)");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        unsupportedCall("continueCreditDebitSelectionWithCredit()");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        unsupportedCall("continueCreditDebitSelectionWithDebit()");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        // The label passed here differs from the method name, so the error text names
        // continueDccSelectionWithOriginal().
        unsupportedCall("continueDccSelectionWithOriginal()");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        // Like the one above, the error text says continueDccSelectionWithConverted() rather than
        // the full method name.
        unsupportedCall("continueDccSelectionWithConverted()");
    }

    @Override
    public void continueAcceptingSurcharge() {
        unsupportedCall("continueAcceptingSurcharge()");
    }

    /**
     * Wraps a DefaultMposError with PARAMETER_INVALID in a MposRuntimeException. The message is
     * "Method ", then the given name, then " should not be called in this process."
     */
    private void unsupportedCall(String methodName) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Method " + methodName + " should not be called in this process."));
    }

    /**
     * Two nulls count as equal and a single null as unequal, so equals is only called when both
     * arguments are non-null. For example, (null, null) gives true, (x, null) and (null, x) give
     * false, and (a, b) gives a.equals(b).
     */
    public boolean nullSafeEquals(Object o1, Object o2) {
        boolean bothNull = o1 == null && o2 == null;
        boolean oneNull = o1 == null || o2 == null;

        if (bothNull) {
            return true;
        }
        if (oneNull) {
            return false;
        }

        return o1.equals(o2);
    }

}
