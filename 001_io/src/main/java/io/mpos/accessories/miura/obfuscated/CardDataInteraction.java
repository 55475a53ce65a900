/*
 * Collects card number, expiry date and CVV through the Miura accessory by building a field
 * specification and handing it to a CardDataCaptureHandler that is queued on the accessory's
 * chain. Every result from that handler passes through reset() before the AskForCardDataListener
 * is called, so the interaction already reports itself idle when the listener runs. start() must
 * run before abort() has any effect. abort() either queues an AbortChainHandler while capture is
 * running or, when no handler exists, optionally shows the idle screen and then reports through
 * fail().
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;

public final class CardDataInteraction implements AccessoryInteraction {
	final MiuraPaymentAccessory accessory;
	private final AskForCardDataParameters parameters;
	final AskForCardDataListener listener;

	private CardDataCaptureHandler handler;
	private boolean aborting;
	private boolean started;

    public CardDataInteraction(final MiuraPaymentAccessory accessory, final AskForCardDataParameters parameters, final AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
		this.listener = listener;
    }

	@Override
	public void start() {
		started = true;

		// Each spec pairs a field type with the display line ids it is shown on: the PAN spans two
		// lines, while expiry and CVV use one each. The trailing flag is true only for the CVV.
		final CardFieldSpecs.FieldSpec[] field = new CardFieldSpecs.FieldSpec[] {
				new CardFieldSpecs.FieldSpec(CardFieldSpecs.FieldType.PAN, new int[]{ DisplayLine.CARD_NUMBER_FIRST_LINE.getValue(), DisplayLine.CARD_NUMBER_SECOND_LINE.getValue() }, false),
				new CardFieldSpecs.FieldSpec(CardFieldSpecs.FieldType.EXPIRY_DATE_MMYY, new int[]{ DisplayLine.EXPIRY_DATE_MMYY.getValue() }, false),
				new CardFieldSpecs.FieldSpec(CardFieldSpecs.FieldType.CVV, new int[]{ DisplayLine.CVV.getValue() }, true)
		};

		handler = new CardDataCaptureHandler(accessory, field, new CardDataListener() {
			@Override
			public void success(final String pan, final String expiryDateMmYy, final String cvv) {
				final DefaultCardData result = new DefaultCardData(pan, expiryDateMmYy, cvv);
				// reset() runs before the listener, so a listener that starts a new interaction
				// straight away sees isBusy() return false.
				reset();
				listener.success(result);
			}

			@Override
			public void aborted() {
				reset();
				listener.aborted(AbortReason.USER_ABORTED);
			}

			@Override
			public void failure(final MposError error) {
				fail(error);
			}
		});
		accessory.addAndSetupChainHandler(handler);
	}

	@Override
	public void abort() {
		// Ignores an abort that comes before start() and repeated aborts while one is still in
		// flight.
		if (!started || aborting) {
			return;
		}
		aborting = true;
		if (handler != null) {
			// While capture is running, abort only queues an AbortChainHandler that removes itself
			// from the chain on success and on failure. This branch calls no listener method, and
			// aborting stays set until reset() runs from one of the capture callbacks.
			final AbortChainHandler abortHandler = new AbortChainHandler(accessory, new ChainHandlerListener() {
				@Override
				public void done(final ChainHandler chainHandler) {
					accessory.removeChainHandler(chainHandler);
				}

				@Override
				public void failed(final ChainHandler chainHandler, final MposError error) {
					accessory.removeChainHandler(chainHandler);
				}
			});
			accessory.addAndSetupChainHandler(abortHandler);
			return;
		}

		DefaultMposError error = null;
		// Both outcomes of the idle screen request lead to the same fail() call, so a display
		// error never replaces the result that is passed on.
		if(parameters.isShowIdleScreen()) {
			accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
				@Override
				public void success(final Accessory accessory) {
					fail(error);
				}

				@Override
				public void failure(final Accessory accessory, final MposError exception) {
					fail(error);
				}
			});
		} else {
			fail(error);
		}
	}

	@Override
	public boolean isBusy() {
		// started is the only busy flag, and reset() clears it.
		return started;
	}

	void fail(final MposError error) {
		reset();
		listener.failure(error);
	}

	void reset() {
		started = false;
		aborting = false;
		handler = null;
	}
}
