package io.mpos.transactions;

/**
 * The surcharge status of a transaction, derived from its {@link SurchargeStatusDetails} in the
 * same way {@link DccStatus} is derived from {@link DccStatusDetails}.
 */
public enum SurchargeStatus {
	NOT_AVAILABLE,
	APPLIED,
	NOT_APPLIED,
	ERROR;

	public static SurchargeStatus fromStatusDetails(SurchargeStatusDetails details) {
		switch (details) {
		case NOT_APPLIED:
			return NOT_APPLIED;
		case APPLIED:
			return APPLIED;
		case ERROR_SURCHARGE_QUERY_CLIENT:
		case ERROR_SURCHARGE_QUERY_SERVER:
			return ERROR;
		case NOT_AVAILABLE:
		default:
			return NOT_AVAILABLE;
		}
	}
}
