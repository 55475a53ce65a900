/*
 * Carries the processing identifiers of a transaction: a session identifier, an identifier, a
 * timestamp string and a map of extra information. The constructors differ in which fields they
 * leave null. mergeWithProcessingDetails takes over only the two identifiers from another
 * ProcessingDetails.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.ProcessingDetails;

import java.util.HashMap;
import java.util.Map;

public class DefaultProcessingDetails implements ProcessingDetails {
    private String mSessionIdentifier;
    private String mIdentifier;
    private String mTimestamp;
    private Map<String, Object> mAdditionalInformation;

    /**
     * Leaves all four fields null, including the map.
     */
    public DefaultProcessingDetails() {}

    public DefaultProcessingDetails(String sessionIdentifier, String identifier, String timestamp, Map<String, Object> additionalInformation) {
        mSessionIdentifier = sessionIdentifier;
        mIdentifier = identifier;
        mTimestamp = timestamp;
        // The caller's map is stored as is, so later changes to it show through
        // getAdditionalInformation.
        mAdditionalInformation = additionalInformation;
    }

    public DefaultProcessingDetails(String identifier, String timestamp) {
        mIdentifier = identifier;
        mTimestamp = timestamp;
        mSessionIdentifier = null;
        // This constructor starts with an empty, mutable map and no session identifier.
        mAdditionalInformation = new HashMap<>();
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String getTimestamp() {
        return mTimestamp;
    }

    @Override
    public Map<String, Object> getAdditionalInformation() {
        return mAdditionalInformation;
    }

    /**
     * Each identifier is replaced only when the incoming one is non-null. A merge never changes
     * the timestamp or the additional information.
     */
    public void mergeWithProcessingDetails(ProcessingDetails processingDetails, boolean transactionSessionIdentifierPresent) {
        if (processingDetails.getSessionIdentifier() != null) {
            mSessionIdentifier = processingDetails.getSessionIdentifier();
        }
        if (processingDetails.getIdentifier() != null) {
            mIdentifier = processingDetails.getIdentifier();
        }
    }

    @Override
    public String toString() {
        return "DefaultProcessingDetails{" +
                "mSessionIdentifier='" + mSessionIdentifier + '\'' +
                ", mIdentifier='" + mIdentifier + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mAdditionalInformation=" + mAdditionalInformation +
                '}';
    }
}
