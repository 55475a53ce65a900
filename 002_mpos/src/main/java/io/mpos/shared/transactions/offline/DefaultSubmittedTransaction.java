/*
 * Describes one transaction submitted after going online: its identifier, its status details and
 * its refund details. All three are final and are set only by the constructor. equals, hashCode
 * and toString each use all three fields, compared in the same order.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedTransaction;

public class DefaultSubmittedTransaction implements SubmittedTransaction {
	private final String identifier;
	private final TransactionStatusDetails statusDetails;
	/**
	 * May be null. When it is, equals matches it only against another null and hashCode counts it
	 * as 0.
	 */
	private final SubmittedRefundDetails refundDetails;

	public DefaultSubmittedTransaction(String identifier, TransactionStatusDetails statusDetails, SubmittedRefundDetails refundDetails) {
		this.identifier = identifier;
		this.statusDetails = statusDetails;
		this.refundDetails = refundDetails;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public TransactionStatusDetails getStatusDetails() {
		return statusDetails;
	}

	public SubmittedRefundDetails getRefundDetails() {
		return refundDetails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedTransaction that = (DefaultSubmittedTransaction) o;

		// The fields are checked in turn, and the first mismatch returns false without comparing
		// the rest.
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		if (statusDetails != null ? !statusDetails.equals(that.statusDetails) : that.statusDetails != null)
			return false;
		// Equality of the nested refund details falls through to its own equals, which for the
		// shipped implementation compares status and refund list.
		return refundDetails != null ? refundDetails.equals(that.refundDetails) : that.refundDetails == null;

	}

	@Override
	public int hashCode() {
		// Each field is folded in as result = 31 * result + h, with h = 0 for null. For example,
		// if only identifier is set, its hash is multiplied by 31 twice.
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
		result = 31 * result + (refundDetails != null ? refundDetails.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DefaultSubmittedTransaction{" +
				"identifier='" + identifier + '\'' +
				", statusDetails=" + statusDetails +
				", refundDetails=" + refundDetails +
				'}';
	}
}
