package io.mpos.transactions.actionsupport;

/**
 * The data that comes with an action a transaction requires; the subtypes carry the data of each
 * action.
 */
public interface TransactionActionSupport {
}
