/*
 * Checks that the refund validator passes an accepted 10.00 EUR charge when its refund status is
 * one of the two refundable values, and rejects it for REFUNDED and NON_REFUNDABLE. Each case
 * builds a fresh transaction, so the refund status is the only difference between runs.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class RefundTransactionValidatorTest {

    @Test
    void acceptedTransactionIsRefundableUnlessItsRefundStatusForbidsIt() {
        // Both refundable statuses must pass, whether only a full refund is allowed or a partial
        // one too.
        assertTrue(validate(RefundDetailsStatus.REFUNDABLE_FULL_ONLY));
        assertTrue(validate(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL));
        assertFalse(validate(RefundDetailsStatus.REFUNDED));
        assertFalse(validate(RefundDetailsStatus.NON_REFUNDABLE));
    }

    /**
     * Runs the validator on its own through a ValidationExecutor and returns whether the result
     * counts as success.
     */
    private static boolean validate(RefundDetailsStatus status) {
        DefaultTransaction transaction = new DefaultTransaction(new BigDecimal("10.00"), Currency.EUR, TransactionType.CHARGE);
        transaction.setStatus(TransactionStatus.ACCEPTED);
        DefaultRefundDetails refundDetails = new DefaultRefundDetails();
        refundDetails.setRefundDetailsStatus(status);
        transaction.setRefundDetails(refundDetails);
        return ValidationExecutor.create().with(new RefundTransactionValidator(transaction)).validate().isSuccess();
    }
}
