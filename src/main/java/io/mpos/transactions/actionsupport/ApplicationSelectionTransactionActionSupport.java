package io.mpos.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * The card applications to choose from.
 */
public interface ApplicationSelectionTransactionActionSupport extends TransactionActionSupport {

    List<ApplicationInformation> getApplications();
}
