/*
 * Reduces detailed DCC outcomes to four statuses: the three not-applied reasons give NOT_APPLIED
 * and both query errors give ERROR.
 */
package io.mpos.transactions;

public enum DccStatus {

	NOT_AVAILABLE,
	APPLIED,
	NOT_APPLIED,
	ERROR;
	
	public static DccStatus fromStatusDetails(DccStatusDetails details) {
		switch (details) {
		case NOT_APPLIED_BY_SHOPPER:
		case NOT_APPLIED:
		case NOT_APPLIED_SAME_CURRENCY:
			return NOT_APPLIED;
		case APPLIED:
			return APPLIED;
		case ERROR_DCC_QUERY_CLIENT:
		case ERROR_DCC_QUERY_SERVER:
			return ERROR;
		case NOT_AVAILABLE:
		// Unlisted details also give NOT_AVAILABLE.
		default:
			return NOT_AVAILABLE;
		}
	}
}
