package io.mpos.transactions;

/**
 * Details of the dynamic currency conversion status; DccStatus.fromStatusDetails maps them.
 */
public enum DccStatusDetails {
    NOT_AVAILABLE,
    APPLIED,
    NOT_APPLIED,
    NOT_APPLIED_BY_SHOPPER,
    NOT_APPLIED_SAME_CURRENCY,
    ERROR_DCC_QUERY_CLIENT,
    ERROR_DCC_QUERY_SERVER
}
