package io.mpos.transactions;

/**
 * The installment plan of a transaction.
 */
public interface InstallmentDetails {

    String getPlanType();

    Integer getNumberOfInstallments();

    Boolean isIncludesInterest();

    Boolean isGovernmentPlan();
}
