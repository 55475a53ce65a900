/*
 * Supplies the application choices and their text lines for an application-selection prompt. Both
 * are kept as the caller's references, so later changes to the list or array show through the
 * getters.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;

import java.util.List;

public class DefaultApplicationSelectionTransactionActionSupport implements ApplicationSelectionTransactionActionSupport {

    /**
     * Package-private fields, readable within this package.
     */
    String[] mText;
    List<ApplicationInformation> mApplicationInformation;

    public DefaultApplicationSelectionTransactionActionSupport(List<ApplicationInformation> applicationInformation, String[] text) {
        mApplicationInformation = applicationInformation;
        mText = text;
    }

    @Override
    public List<ApplicationInformation> getApplications() {
        return mApplicationInformation;
    }

    public String[] getText() {
        return mText;
    }
}
