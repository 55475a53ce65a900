/*
 * Holds optional criteria for a transaction query: a custom identifier and start and end dates.
 * Instances are created only through the nested Builder, whose build() copies its current values
 * into a new object. Any criterion left unset stays null. No equals or hashCode is defined, so
 * instances compare by reference.
 */
package io.mpos.transactionprovider;

import java.util.Date;

public class FilterParameters {

    private String mCustomIdentifier;
    private Date mStartDate;
    private Date mEndDate;

    private FilterParameters(Builder builder) {
        mCustomIdentifier = builder.customIdentifier;
        mStartDate = builder.startDate;
        mEndDate = builder.endDate;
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

    @Override
    public String toString() {
        return "FilterParameters{" +
                "mCustomIdentifier='" + mCustomIdentifier + '\'' +
                "mStartDate='" + mStartDate + '\'' +
                "mEndDate='" + mEndDate + '\'' +
                '}';
    }

    public static class Builder {
        private String customIdentifier;
        private Date startDate;
        private Date endDate;

        public Builder() {

        }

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

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several filters; the Date objects are shared by reference, not copied.
         */
        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }
}
