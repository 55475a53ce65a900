/*
 * Checks that an abort issued after a number request has already finished does not affect the next
 * request: both requests must return "1234". The helper turns the listener callbacks into one
 * string through a future. It maps the aborted, skipped and failed outcomes to fixed words, so any
 * of them fails the comparison with a readable value.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.errors.MposError;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.shared.config.DelayConfig;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MockInteractionComponentTest {

    @Test
    void anAbortEndsOnlyTheRequestItWasMeantFor() throws Exception {
        // All eight delay values are zero, so the mock answers without waiting.
        MockInteractionComponent component = new MockInteractionComponent(new DefaultMockConfiguration(),
                new DefaultMockDelay(new DelayConfig(0, 0, 0, 0, 0, 0, 0, 0), new Breakpoints()));
        assertEquals("1234", askForNumber(component));
        // The first request has already completed here, so this abort has no pending request of
        // its own to end.
        component.abort();
        // a later transaction asks again
        assertEquals("1234", askForNumber(component));
    }

    private static String askForNumber(MockInteractionComponent component) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        component.askForNumber(null, new AskForNumberListener() {
            @Override public void success(String number) { answer.complete(number); }
            @Override public void aborted(AbortReason reason) { answer.complete("aborted"); }
            @Override public void skip() { answer.complete("skipped"); }
            @Override public void failure(MposError error) { answer.complete("failed"); }
        });
        // If no callback fires within ten seconds, get throws TimeoutException and the test fails
        // instead of hanging.
        return answer.get(10, TimeUnit.SECONDS);
    }

}
