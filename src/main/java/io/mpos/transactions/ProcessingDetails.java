package io.mpos.transactions;

import java.util.Map;

/**
 * How and when the processor handled a transaction.
 */
public interface ProcessingDetails {

    String getSessionIdentifier();

    String getIdentifier();

    String getTimestamp();

    Map<String, Object> getAdditionalInformation();
}
