package io.mpos.transactions.actionresponse;

/**
 * The answer to an action a transaction requires; the subclasses carry the data of each action.
 */
public abstract class TransactionActionResponse {
}
