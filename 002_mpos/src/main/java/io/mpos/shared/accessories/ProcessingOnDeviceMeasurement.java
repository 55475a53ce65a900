/*
 * Static helpers that build the text for profiler measurements in the
 * TRANSACTION_PROCESSING_ON_DEVICE category and forward it to the Profiler. The string constants
 * are outcome labels that callers pass as the information argument. constructInformation wraps a
 * label together with a transaction status. reportBegin opens a measurement, and either reportEnd
 * or reportEndWithError closes it. The overloads that take a transaction check it before building
 * any text.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

public class ProcessingOnDeviceMeasurement {
    public static final String ALTERNATIVE_CARD = "alternative card";
    public static final String APPROVED = "approved";
    public static final String DECLINED = "declined";
    public static final String FAILED = "failed";
    public static final String ONLINE_AUTHORIZATION = "online auth";
    public static final String CANCELED = "cancel";
    public static final String EVALUATE_CARD = "evaluate card";
    public static final String CARD_NOT_SUPPORTED = "card not supported";
    public static final String BEGIN_MEASUREMENT_INFORMATION = "starting tx on device";

    private ProcessingOnDeviceMeasurement() {
        // static class
    }

    /**
     * Produces text of the form "returning emv error with status '<status>', '<emvErrorType>',
     * '<fallbackStatus>'". The transaction status appears as-is, not lowercased.
     */
    public static String informationFromEmvError(DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        checkTransactionStatus(transaction);
        return String.format("returning emv error with status '%s', '%s', '%s'", transaction.getStatus(), emvErrorType, fallbackStatus);
    }

    public static String constructInformation(String information, BaseTransaction transaction) {
        checkTransactionStatus(transaction);
        return constructInformation(information, transaction.getStatus());
    }

    /**
     * The status is lowercased using the default locale, so a status that prints as "DECLINED"
     * with the label "declined" gives "returning declined, with status 'declined'". A null status
     * throws NullPointerException here because this overload does no check.
     */
    public static String constructInformation(String information, TransactionStatus transactionStatus) {
        return String.format("returning %s, with status '%s'", information, transactionStatus.toString().toLowerCase());
    }

    public static void reportBegin(Profiler profiler, String targetClass) {
        // The text begins with the same words as BEGIN_MEASUREMENT_INFORMATION, followed by the
        // target class name.
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, "starting tx on device, starting workflow: " + targetClass);
    }

    public static void reportEnd(Profiler profiler, String information) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, information);
    }

    public static void reportEnd(Profiler profiler, String information, BaseTransaction transaction) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(information, transaction));
    }

    public static void reportEndWithError(Profiler profiler, String information) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, information);
    }

    public static void reportEndWithError(Profiler profiler, String information, BaseTransaction transaction) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(information, transaction));
    }

    /**
     * Fails early with a descriptive IllegalArgumentException, instead of a NullPointerException
     * surfacing later while the message is formatted.
     */
    private static void checkTransactionStatus(BaseTransaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction cannot be null");
        }
        if (transaction.getStatus() == null) {
            throw new IllegalArgumentException("Transaction status cannot be null");
        }
    }
}
