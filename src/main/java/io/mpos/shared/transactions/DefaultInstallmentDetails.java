/*
 * Holds installment plan data for a transaction: plan type, number of installments, whether
 * interest is included and whether a government plan applies. All four are nullable objects, so an
 * unset value can be told apart from false or zero. Equality and hashing cover the four fields,
 * isInstallmentDetailsEmpty tells whether any of them is set, and mergeWithInstallmentDetails
 * overlays the set values of another instance.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.InstallmentDetails;

import java.io.Serializable;
import java.util.Objects;
import java.util.stream.Stream;

public class DefaultInstallmentDetails implements InstallmentDetails {

    /**
     * All four fields start null, and null means not set; this is what the emptiness check and the
     * merge test for.
     */
    private String planType;
    private Integer numberOfInstallments;
    private Boolean includesInterest;
    private Boolean governmentPlan;

    /**
     * Default constructor
     */
    public DefaultInstallmentDetails(){
    }

    public String getPlanType() {
        return planType;
    }

    public Integer getNumberOfInstallments() {
        return numberOfInstallments;
    }

    public Boolean isIncludesInterest() {
        return includesInterest;
    }

    public Boolean isGovernmentPlan() {
        return governmentPlan;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setNumberOfInstallments(Integer numberOfInstallments) {
        this.numberOfInstallments = numberOfInstallments;
    }

    public void setIncludesInterest(Boolean includesInterest) {
        this.includesInterest = includesInterest;
    }

    public void setGovernmentPlan(Boolean governmentPlan) {
        this.governmentPlan = governmentPlan;
    }


    /**
     * The includesInterest value is printed under the label interestIndicator.
     */
    @Override
    public String toString() {
        return "DefaultInstallmentDetails{" +
                "planType=" + planType +
                ", numberOfInstallments=" + numberOfInstallments +
                ", interestIndicator=" + includesInterest +
                ", governmentPlan=" + governmentPlan +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DefaultInstallmentDetails that = (DefaultInstallmentDetails) o;
        return Objects.equals(planType, that.planType) &&
                Objects.equals(numberOfInstallments, that.numberOfInstallments) &&
                Objects.equals(includesInterest, that.includesInterest) &&
                Objects.equals(governmentPlan, that.governmentPlan);
    }

    /**
     * Uses the factor 31 and 0 for null, which matches equals, since equals compares the same four
     * fields with Objects.equals.
     */
    @Override
    public int hashCode() {
        int result = planType != null ? planType.hashCode() : 0;
        result = 31 * result + (numberOfInstallments != null ? numberOfInstallments.hashCode() : 0);
        result = 31 * result + (includesInterest != null ? includesInterest.hashCode() : 0);
        result = 31 * result + (governmentPlan != null ? governmentPlan.hashCode() : 0);
        return result;
    }

    /**
     * Returns if all details are empty
     *
     * @return True if all details are {@code null}, false if not
     */
    public boolean isInstallmentDetailsEmpty() {
        // String, Integer and Boolean all implement Serializable, which lets the four values share
        // one array. The result is true only when every one of them is null, so a plan type set on
        // its own makes it false.
        return Stream.of(new Serializable[]{planType, numberOfInstallments, includesInterest, governmentPlan})
                .allMatch(Objects::isNull);
    }


    /**
     * Merges the non-null values of the given details into these details
     *
     * @param installmentDetails Installment details which will be merged
     */
    public void mergeWithInstallmentDetails(InstallmentDetails installmentDetails) {
        // Casts to DefaultInstallmentDetails, so other InstallmentDetails implementations throw
        // ClassCastException, and null throws NullPointerException. A false Boolean or a count of
        // 0 is non-null and therefore does overwrite the current value.
        DefaultInstallmentDetails id = (DefaultInstallmentDetails) installmentDetails;

        if (id.getPlanType() != null) {
            this.planType = id.getPlanType();
        }
        if (id.getNumberOfInstallments() != null) {
            this.numberOfInstallments = id.getNumberOfInstallments();
        }
        if (id.isIncludesInterest() != null) {
            this.includesInterest = id.isIncludesInterest();
        }
        if (id.isGovernmentPlan() != null) {
            this.governmentPlan = id.isGovernmentPlan();
        }
    }
}
