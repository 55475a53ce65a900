/*
 * Simulates a card reader: readCard waits the long mock delay on an executor, then reports a
 * swiped card, an abort or an error, as the read behavior in the mock configuration decides. The
 * reading flag is a one-shot claim shared with abort, so for each read only the first of the
 * delayed task and abort reports. isBusy always returns false, even during a read.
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

public class MockCardReader implements CardComponent {
    private final MockConfiguration configuration;
    private final MockDelay delay;
    private final Executor executor;
    private volatile boolean reading;
    private ReadCardListener readListener;

    public MockCardReader(MockConfiguration configuration, MockDelay delay) {
        // Defaults to Bolts' background executor. The three-argument constructor lets the delayed
        // read run on another executor.
        this(configuration, delay, Task.BACKGROUND_EXECUTOR);
    }

    public MockCardReader(MockConfiguration configuration, MockDelay delay, Executor executor) {
        this.configuration = configuration;
        this.delay = delay;
        this.executor = executor;
    }

    @Override
    public void readCard(ReadCardParameters configuration, ReadCardListener listener) {
        this.readListener = listener;
        this.reading = true;

        Task.call(() -> {
            delay.waitDelayLong();
            // If abort cleared reading during the delay, the task ends without a callback, because
            // abort already reported.
            if (!claimPendingRead()) {
                return null;
            }
            // Callbacks go to the readListener field as it is now, not to the listener given to
            // this call, so a readCard made during the delay receives this result.
            MockConfiguration.ReadCardBehavior readCardBehaviour = this.configuration.getReadCardBehaviour();
            switch (readCardBehaviour) {
                case CARD_SWIPED:
                    readListener.success(createMockCardDetails());
                    break;
                case ABORTED:
                    readListener.aborted();
                    break;
                case FAILED:
                    readListener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Mock ReadCardBehaviour.FAILED"));
                    break;
                case IS_BUSY:
                    readListener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock ReadCardBehaviour.BUSY"));
                    break;
            }
            return null;
        }, executor);
    }

    private synchronized boolean claimPendingRead() {
        if (!reading) {
            return false;
        }
        reading = false;
        return true;
    }

    @Override
    public synchronized void abort() {
        // Runs on the caller's thread under the same lock as claimPendingRead. With no stored
        // listener the flag stays set, and the pending task still reports.
        if (reading) {
            if (readListener != null) {
                reading = false;
                readListener.aborted();
            }
        }
    }

    private CardDetails createMockCardDetails() {
        DefaultCardDetails cardDetails = new DefaultCardDetails();

        cardDetails.setCardNumber("9752211275197253");
        cardDetails.setTrack2(";9752211275197253=22095210200000511000?1");
        cardDetails.setTrack3(";9001=1752000425432802=151091683=97522112=02=000000=955=220930=120904=0752=00?7");

        // Keeps the first six and the last four digits of 9752211275197253 and masks the six
        // between them.
        cardDetails.setMaskedCardNumber("975221XXXXXX7253");
        cardDetails.setExpiryYear(2020);
        cardDetails.setExpiryMonth(9);

        return cardDetails;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        return false;
    }
}
