package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

public interface AskForCardDataListener extends ErrorListener {
    /**
     * Callback to inform success of requesting CardData.
     *
     * @param cardData the card data
     */
    void success(CardData cardData);

    /**
     * Called when card data entry ends without data; the reason says why.
     */
    void aborted(AbortReason reason);

}
