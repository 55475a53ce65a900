package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * Answers a DCC selection action with the amount chosen: the original or the converted one.
 */
public class TransactionActionDccSelectionResponse extends TransactionActionResponse {

    public enum Selected {
        ORIGINAL,
        CONVERTED
    }

    private final Selected mSelected;

    public TransactionActionDccSelectionResponse(Selected selected) {
        mSelected = selected;
    }

    public Selected getSelected() {
        return mSelected;
    }
}
