/*
 * Holds the processing details of a transaction: a session identifier, an identifier, a timestamp
 * and a map of extra values. Constructors set the fields, and mergeWithProcessingDetails can later
 * update the two identifiers in place from another ProcessingDetails.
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

    public DefaultProcessingDetails() {
    }

    /**
     * Stores the given map reference itself, so later changes the caller makes to that map show up
     * in this object.
     */
    public DefaultProcessingDetails(String sessionIdentifier, String identifier, String timestamp, Map<String, Object> additionalInformation) {
        this.mSessionIdentifier = sessionIdentifier;
        this.mIdentifier = identifier;
        this.mTimestamp = timestamp;
        this.mAdditionalInformation = additionalInformation;
    }

    /**
     * Leaves the session identifier null and starts with an empty mutable map, whereas the
     * no-argument constructor leaves the map null.
     */
    public DefaultProcessingDetails(String identifier, String timestamp){
        this.mIdentifier = identifier;
        this.mTimestamp = timestamp;

        this.mSessionIdentifier = null;
        this.mAdditionalInformation = new HashMap<>();
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public Map<String, Object> getAdditionalInformation() {
        return mAdditionalInformation;
    }

    /**
     * Copies the session identifier and the identifier only when the source value is non-null, and
     * leaves the timestamp and the map untouched. Example: a source with session "S" and
     * identifier null changes only the session. A null argument throws NullPointerException.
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
