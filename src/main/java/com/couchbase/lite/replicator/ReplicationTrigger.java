package com.couchbase.lite.replicator;

/**
 * Replication Trigger is used to trigger a state change of the replicator.
 */
public enum ReplicationTrigger {
    START,
    WAITING_FOR_CHANGES,
    /**
     * Each value is an event that asks the replicator to change state, not a state itself.
     */
    RESUME,
    GO_OFFLINE,
    GO_ONLINE,
    STOP_GRACEFUL,
    STOP_IMMEDIATE

}
