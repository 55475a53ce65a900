/*
 * Pairs a submitted refund's identifier with its status details, both in final fields set only by
 * the constructor. Two instances are equal when both fields are equal or both are null, and
 * hashCode combines the same two fields.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

/**
 * DTO for a transaction-specific data relevant for client developers after going online with refunds (i.e. a list of
 * submitted charge and refund transactions).
 */
public class DefaultSubmittedRefundTransaction implements SubmittedRefundTransaction {
	private final String identifier;
	private final TransactionStatusDetails statusDetails;

	public DefaultSubmittedRefundTransaction(String identifier, TransactionStatusDetails statusDetails) {
		this.identifier = identifier;
		this.statusDetails = statusDetails;
	}

	public String getIdentifier() {
		return identifier;
	}

	public TransactionStatusDetails getStatusDetails() {
		return statusDetails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedRefundTransaction that = (DefaultSubmittedRefundTransaction) o;

		// A null identifier equals only another null identifier, so this guards against calling
		// equals on null.
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		return statusDetails != null ? statusDetails.equals(that.statusDetails) : that.statusDetails == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields in the same order as equals, so equal instances always produce
		// equal hash codes.
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DefaultSubmittedRefundTransaction{" +
				"identifier='" + identifier + '\'' +
				", statusDetails=" + statusDetails +
				'}';
	}
}
