/*
 * Non-instantiable helper that reports on-device transaction processing to a profiler under the
 * single TRANSACTION_PROCESSING_ON_DEVICE category. Callers start a measurement with reportBegin
 * and close it with a reportEnd or reportEndWithError variant. The information texts are built
 * from the string constants and the transaction status. Overloads that take a transaction first
 * validate that it and its status are non-null.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class ProcessingOnDeviceMeasurement {

    /**
     * Short outcome labels meant to be passed as the information argument of constructInformation
     * and the report methods.
     */
    public static final String ALTERNATIVE_CARD = "alternative card";
    public static final String APPROVED = "approved";
    public static final String DECLINED = "declined";
    public static final String FAILED = "failed";
    public static final String ONLINE_AUTHORIZATION = "online auth";
    public static final String CANCELED = "cancel";
    public static final String EVALUATE_CARD = "evaluate card";
    public static final String CARD_NOT_SUPPORTED = "card not supported";
    public static final String BEGIN_MEASUREMENT_INFORMATION = "starting tx on device";

    private ProcessingOnDeviceMeasurement(){}

    /**
     * Validates before formatting, so a null transaction or status throws IllegalArgumentException
     * instead of printing "null".
     */
    public static String informationFromEmvError(DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        checkTransactionStatus(transaction);
        // Both enum values are formatted with %s and may be null without failing.
        return String.format("returning emv error with status '%s', '%s', '%s'", transaction.getStatus(), emvErrorType, fallbackStatus);
    }

    public static String constructInformation(String information, Transaction transaction) {
        checkTransactionStatus(transaction);
        // Status is checked by checkTransactionStatus before this delegation, so the overload
        // below receives a non-null status on this path.
        return constructInformation(information, transaction.getStatus());
    }

    /**
     * Lower-cases the status text. For example, APPROVED with a status printing as "APPROVED"
     * gives "returning approved, with status 'approved'". Called directly, a null status fails
     * with NullPointerException.
     */
    public static String constructInformation(String information, TransactionStatus transactionStatus) {
        return String.format("returning %s, with status '%s'", information, transactionStatus.toString().toLowerCase());
    }

    public static void reportBegin(Profiler profiler, String targetClass) {
        // The target class name is appended to the begin text so separate workflows can be told
        // apart in the profiler.
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, "starting tx on device, starting workflow: " + targetClass);
    }

    /**
     * Passes the information through unchanged, without a transaction status.
     */
    public static void reportEnd(Profiler profiler, String information) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, information);
    }

    /**
     * Goes through the validating overload, so a null transaction or status throws before the
     * measurement is ended.
     */
    public static void reportEnd(Profiler profiler, String information, Transaction transaction) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(information, transaction));
    }

    public static void reportEndWithError(Profiler profiler, String information) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, information);
    }

    /**
     * Same as the success variant but ends the measurement as an error; validation still happens
     * first.
     */
    public static void reportEndWithError(Profiler profiler, String information, Transaction transaction) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(information, transaction));
    }

    /**
     * Checks the transaction before reading its status, so a null transaction never reaches
     * getStatus.
     */
    private static void checkTransactionStatus(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction cannot be null");
        }
        if (transaction.getStatus() == null) {
            throw new IllegalArgumentException("Transaction status cannot be null");
        }
    }
}
