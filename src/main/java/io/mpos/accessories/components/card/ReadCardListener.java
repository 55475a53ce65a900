/*
 * Receives the outcome of a card read: card details, abort, or an MposError failure.
 */
package io.mpos.accessories.components.card;

import io.mpos.errors.MposError;
import io.mpos.transactions.CardDetails;

public interface ReadCardListener {
	public void success(CardDetails cardDetails);

	public void aborted();

	public void failure(MposError mposError);
}
