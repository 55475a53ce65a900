package io.mpos.transactions;

import java.util.EnumSet;
import java.util.List;

/**
 * Whether and how a transaction can be refunded, and the refunds made so far.
 */
public interface RefundDetails {

    EnumSet<RefundDetailsProcess> getProcess();

    RefundDetailsStatus getStatus();

    List<RefundTransaction> getRefundTransactions();
}
