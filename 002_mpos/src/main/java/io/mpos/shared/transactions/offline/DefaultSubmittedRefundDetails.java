/*
 * Holds a refund status and the list of refund transactions submitted for one charge, in two final
 * fields set once by the constructor. Equality, hashing and the text form are all derived from
 * exactly these two fields.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

import java.util.List;

/**
 * DTO for the existing refund details for a charge transaction after going online with refunds.
 */
public class DefaultSubmittedRefundDetails implements SubmittedRefundDetails {
	private final RefundDetailsStatus status;
	/**
	 * Stored as the caller's own list object, so later changes to that list also change how this
	 * object compares and hashes.
	 */
	private final List<SubmittedRefundTransaction> refundTransactions;

	public DefaultSubmittedRefundDetails(RefundDetailsStatus status, List<SubmittedRefundTransaction> refundTransactions) {
		this.status = status;
		this.refundTransactions = refundTransactions;
	}

	public RefundDetailsStatus getStatus() {
		return status;
	}

	public List<SubmittedRefundTransaction> getRefundTransactions() {
		return refundTransactions;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedRefundDetails that = (DefaultSubmittedRefundDetails) o;

		// Enum constants are singletons, so a reference check is enough, and null matches only
		// null.
		if (status != that.status) return false;
		// List equality compares elements in order, so the same refunds in a different order make
		// the two details unequal.
		return refundTransactions != null ? refundTransactions.equals(that.refundTransactions) : that.refundTransactions == null;

	}

	@Override
	public int hashCode() {
		// Null fields count as 0, which keeps this consistent with equals. For example, a null
		// status and a null list give 31 * 0 + 0 = 0.
		int result = status != null ? status.hashCode() : 0;
		result = 31 * result + (refundTransactions != null ? refundTransactions.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DefaultSubmittedRefundDetails{" +
				"status=" + status +
				", refundTransactions=" + refundTransactions +
				'}';
	}
}
