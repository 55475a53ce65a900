/*
 * Gives transaction processes a default for each interactive continue callback that throws
 * MposRuntimeException with PARAMETER_INVALID. A subclass overrides only the callbacks its own
 * workflow can reach, and any other call fails with an exception rather than being ignored. It
 * also offers equalsNullSafe, which subclasses use to match incoming callback objects against
 * their own state.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactionprovider.StartableTransactionProcess;

import java.util.Locale;

/*
 * Abstract base for transaction processes, offering implementations of the
 * authorization methods which throw an exception if called in the
 * wrong context.
 */
public abstract class AbstractStartableTransactionProcess implements StartableTransactionProcess {

    /**
     * Each continue method below follows the same pattern: the exception is thrown before anything
     * else happens, so calling one of these never changes process state.
     */
    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignatureOnReceipt() should not be called " + "in this process.");
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean abortTransaction) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignature() should not be called " + "in this process.");

    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean result) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerIdentityVerified() should not be called " + "in this process.");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithSelectedApplication() should not be called " + "in this process.");

    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithSavings() should not be called " + "in this process.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithChecking() should not be called " + "in this process.");
    }

    @Override
    public void continueLanguageSelectionWith(Locale language) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueLanguageSelectionWith(Locale language) should not be called " + "in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithCredit() should not be called " + "in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithDebit() should not be called " + "in this process.");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithOriginal() should not be called " + "in this process.");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithConverted() should not be called " + "in this process.");
    }


    /**
     * Compares two possibly null objects: both null gives true, exactly one null gives false,
     * otherwise the result is commandA.equals(commandB). For example (null, null) is true, (x,
     * null) is false, and two distinct but equal objects are true. A process whose own field is
     * still null therefore ignores every non-null callback argument.
     */
    public boolean equalsNullSafe(final Object commandA, final Object commandB) {
        final boolean isBothNull = commandA == null && commandB == null;
        final boolean isAnyNull = commandA == null || commandB == null;
        if (isBothNull) {
            return true;
        }
        if (isAnyNull) {
            return false;
        }
        // Both arguments are non-null here, so calling equals on commandA cannot throw
        // NullPointerException.
        return commandA.equals(commandB);
    }
}
