package io.mpos.transactions;

/**
 * Details of the surcharge status; SurchargeStatus.fromStatusDetails maps them.
 */
public enum SurchargeStatusDetails {
    NOT_AVAILABLE,
    APPLIED,
    NOT_APPLIED,
    ERROR_SURCHARGE_QUERY_CLIENT,
    ERROR_SURCHARGE_QUERY_SERVER
}
