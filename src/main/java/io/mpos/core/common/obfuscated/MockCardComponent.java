/*
 * Simulates a card reader. readCard remembers the listener, marks the read busy and waits the long
 * mock delay before reporting the configured outcome; it runs on the executor given at
 * construction, which is the bolts background executor by default. abort() shares the busy flag
 * and listener: it reports aborted and clears busy, so the delayed task then finds busy false and
 * stays silent.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;

import java.util.concurrent.Executor;

public class MockCardComponent implements CardComponent {

    private final MockConfiguration configuration;

    private final MockDelay delay;

    private final Executor executor;

    private ReadCardListener cardListener;

    private boolean busy;

    public MockCardComponent(MockConfiguration configuration, MockDelay delay) {
        this(configuration, delay, Task.BACKGROUND_EXECUTOR);
    }

    public MockCardComponent(MockConfiguration configuration, MockDelay delay, Executor executor) {
        this.configuration = configuration;
        this.delay = delay;
        this.executor = executor;
    }

    @Override
    public void readCard(ReadCardParameters configuration, ReadCardListener listener) {
        cardListener = listener;
        busy = true;
        Task.call(() -> {
            delay.waitDelayLong();
            // Holding the lock that abort() also takes keeps this check from interleaving with
            // abort's own check-and-clear.
            synchronized (this) {
                // An abort() during the delay, or a newer read, already owns the listener.
                if (!busy || cardListener != listener) {
                    return null;
                }
            }
            MockConfiguration.ReadCardBehavior readCardBehaviour = this.configuration.getReadCardBehaviour();
            switch (readCardBehaviour) {
                case CARD_SWIPED:
                    cardListener.success(createCardDetails());
                    break;
                case ABORTED:
                    cardListener.aborted();
                    break;
                case FAILED:
                    cardListener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Mock ReadCardBehaviour.FAILED"));
                    break;
                case IS_BUSY:
                    cardListener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock ReadCardBehaviour.BUSY"));
                    break;
            }
            // Cleared after the report, so an abort() that arrives later finds nothing to abort.
            busy = false;
            return null;
        }, executor);
    }

    @Override
    public synchronized void abort() {
        // With no read in flight this does nothing, so a second abort, or one after the read has
        // completed, sends no callback.
        if (busy && cardListener != null) {
            cardListener.aborted();
            busy = false;
        }
    }

    /**
     * Builds a new object with the same fixed card values on each call; every CARD_SWIPED read
     * returns these values.
     */
    private CardDetails createCardDetails() {
        DefaultCardDetails cardDetails = new DefaultCardDetails();
        cardDetails.setCardNumber("9752211275197253");
        cardDetails.setTrack2(";9752211275197253=22095210200000511000?1");
        cardDetails.setTrack3(";9001=1752000425432802=151091683=97522112=02=000000=955=220930=120904=0752=00?7");
        cardDetails.setMaskedCardNumber("975221XXXXXX7253");
        cardDetails.setExpiryYear(2020);
        cardDetails.setExpiryMonth(9);
        return cardDetails;
    }

    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        // This does not consult the busy flag, which only gates the delayed result and abort().
        return false;
    }
}
