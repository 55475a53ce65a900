/*
 * Holds the criteria for a transaction query: a custom identifier, a start date, an end date and a
 * serial number. Callers set these on the nested Builder, whose setters each return the builder so
 * calls can be chained. build() then turns the builder's current values into an instance that
 * exposes them only through getters.
 */
package io.mpos.transactionprovider;

import java.util.Date;

/**
 * Filter criteria for querying transactions.
 */

public class FilterParameters {

    private String mCustomIdentifier;
    private Date mStartDate;
    private Date mEndDate;
    private String mSerialNumber;

    /**
     * Takes each value as the builder holds it when build() runs, and the dates are the same Date
     * objects the builder received. A criterion that was never set stays null.
     */
    private FilterParameters(Builder builder) {
        mCustomIdentifier = builder.customIdentifier;
        mStartDate = builder.startDate;
        mEndDate = builder.endDate;
        mSerialNumber = builder.serialNumber;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String toString() {
        return "FilterParameters{" +
                "mCustomIdentifier='" + mCustomIdentifier + "'" +
                "mStartDate='" + mStartDate + "'" +
                "mEndDate='" + mEndDate + "'" +
                "mSerialNumber='" + mSerialNumber + "'" +
                "}";
    }

    /**
     * One builder can call build() more than once, and each call makes a separate instance. Setter
     * calls made after a build leave instances already built unchanged.
     */
    public static class Builder {

        private String customIdentifier;
        private Date startDate;
        private Date endDate;
        private String serialNumber;

        public Builder customIdentifier(String customIdentifier) {
            this.customIdentifier = customIdentifier;
            return this;
        }

        public Builder setStartDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public FilterParameters build() {
            return new FilterParameters(this);
        }

    }
}
