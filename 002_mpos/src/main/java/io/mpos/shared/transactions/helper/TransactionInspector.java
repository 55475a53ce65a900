package io.mpos.shared.transactions.helper;

import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;

/**
 * Given a transaction, it helps the caller to understand details and state of the transaction, none of which require
 * to be stored.
 */
public class TransactionInspector {
	/**
	 * The transaction is never null after construction, so the query methods below use it without
	 * null checks.
	 */
	private BaseTransaction mTransaction;

	/**
	 * Instantiates a new inspector for a given transaction.
	 *
	 * @param transaction the transaction to be used, cannot be null
	 */
	public TransactionInspector(BaseTransaction transaction) {
		if (transaction == null) {
			throw new IllegalArgumentException("transaction cannot be null");
		}

		mTransaction = transaction;
	}

	/**
	 * Returns whether the charge transaction given to this transaction inspector is refundable at all. Returns
	 * false for refunds.
	 *
	 * @returns true if refundable at all, false otherwise
	 */
	public boolean isRefundable() {
		// Only charges can be refundable; any other type returns false without reading its refund
		// details.
		if (mTransaction.getType() == TransactionType.CHARGE) {
			RefundDetailsStatus status = mTransaction.getRefundDetails().getStatus();
			//noinspection SimplifiableIfStatement
			if (status == RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL || status == RefundDetailsStatus.REFUNDABLE_FULL_ONLY) {
				return true;
			} else {
				return false;
			}
		} else return false;
	}


	/**
	 * Returns whether the charge transaction given to this transaction inspector is refundable with card. Returns
	 * false for refunds.
	 *
	 * @returns true if refundable with card, false otherwise
	 */
	public boolean isRefundableWithCard() {
		// Either card process is enough: a refund may use any card or the same card that was
		// charged.
		if (mTransaction.getType() == TransactionType.CHARGE) {
			EnumSet<RefundDetailsProcess> process = mTransaction.getRefundDetails().getProcess();
			//noinspection SimplifiableIfStatement
			if (process.contains(RefundDetailsProcess.ANY_CARD) || process.contains(RefundDetailsProcess.SAME_CARD)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the charge transaction given to this transaction inspector is refundable without card. Returns
	 * false for refunds.
	 *
	 * @returns true if refundable without card, false otherwise
	 */
	public boolean isRefundableWithoutCard() {
		if (mTransaction.getType() == TransactionType.CHARGE) {
			// The process is a set, so a charge can be refundable both with and without card at
			// once.
			EnumSet<RefundDetailsProcess> process = mTransaction.getRefundDetails().getProcess();
			//noinspection SimplifiableIfStatement
			if (process.contains(RefundDetailsProcess.WITHOUT_CARD)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
