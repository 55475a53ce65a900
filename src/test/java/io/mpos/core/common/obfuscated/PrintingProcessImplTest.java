/*
 * Checks that aborting a print that waits behind another print completes the waiting one as
 * ABORTED, while the first still ends as SENT_TO_PRINTER. The fake printer operations count down
 * connecting when abortProcess is entered, then block there until the test releases printerFree.
 * This lets the test start the second process only after the first has reached that call, and
 * keeps the first from finishing until the abort is checked. Both processes share one tracker and
 * one feature. Each call to start builds a new process with fresh in-memory caches and its own
 * completion future.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.cache.MemoryCacheKt;
import io.mpos.feature.FeatureTask;
import io.mpos.java.shared.JavaAssetsLoader;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactions.receipts.PrintLayout;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;
import org.junit.jupiter.api.Test;

class PrintingProcessImplTest {

    /**
     * Each scope runs on its own single-thread executor, so tasks within one scope run one at a
     * time.
     */
    private final CoroutineScope featureScope = scope();
    private final CoroutineScope mainScope = scope();
    private final ProcessTracker tracker = new ProcessTracker();
    private final CountDownLatch connecting = new CountDownLatch(1);
    /**
     * This latch is released only after the queued process has completed as aborted, so the
     * running one cannot finish first.
     */
    private final CountDownLatch printerFree = new CountDownLatch(1);

    private final PrintingOperations printer = new PrintingOperations() {
        // Blocks the calling thread for up to ten seconds. Counting connecting down again on a
        // later call is harmless, because a latch never goes below zero.
        @Override public Object abortProcess(String processId, Continuation<? super Unit> completion) {
            connecting.countDown();
            await(printerFree);
            return Unit.INSTANCE;
        }
        @Override public Object printLayout(String processId, Continuation<? super Unit> completion) { return Unit.INSTANCE; }
        @Override public Object resumeAll(Continuation<? super Unit> completion) { return Unit.INSTANCE; }
        @Override public Object cancelPrint(String processId, Continuation<? super Unit> completion) { return Unit.INSTANCE; }
    };

    /**
     * The feature starts in the Initial status with both flags false and an empty list. Its lambda
     * operations return Unit at once.
     */
    private final PrintingFeature2 feature = new PrintingFeature2(
            new ProcessState(null, false, false, ProcessStatus.Initial.INSTANCE, List.of()),
            (transactionId, receiptType, processId, isDuplicate, completion) -> Unit.INSTANCE,
            printer,
            (processId, isBusy, completion) -> Unit.INSTANCE,
            featureScope,
            new FeatureTask(featureScope, scope(), "PrintingProcessImplTest"),
            new Profiler());

    @Test
    void aQueuedPrintThatIsAbortedCompletesAndTheRunningOneGoesOn() throws Exception {
        AssetsHandler.init(new JavaAssetsLoader());
        CompletableFuture<PrintingProcessDetails> running = new CompletableFuture<>();
        start(running);
        // Fails if the first process has not entered abortProcess within ten seconds.
        assertTrue(connecting.await(10, TimeUnit.SECONDS));
        CompletableFuture<PrintingProcessDetails> queued = new CompletableFuture<>();
        PrintingProcess queuedProcess = start(queued);
        // Polls up to 100 times at 50 ms, about five seconds, until the queued process allows an
        // abort. If it never does, the loop simply ends and requestAbort is still called.
        for (int i = 0; i < 100 && !queuedProcess.canAbort(); i++) {
            Thread.sleep(50);
        }
        assertTrue(queuedProcess.requestAbort());
        // The queued process must complete while the running one is still held inside
        // abortProcess.
        assertEquals(PrintingProcessDetailsStateDetails.ABORTED, queued.get(10, TimeUnit.SECONDS).getStateDetails());

        // Releases the blocked abortProcess so the running print can go on.
        printerFree.countDown();
        assertEquals(PrintingProcessDetailsStateDetails.SENT_TO_PRINTER, running.get(10, TimeUnit.SECONDS).getStateDetails());
    }

    /**
     * Starts a print with mock accessory parameters and an empty layout, and returns the process
     * so the caller can abort it. Only onCompleted is used; status changes are ignored.
     */
    private PrintingProcessImpl start(CompletableFuture<PrintingProcessDetails> completed) {
        PrintingProcessImpl process = new PrintingProcessImpl(tracker, feature,
                MemoryCacheKt.memoryCache("params", featureScope), MemoryCacheKt.memoryCache("layouts", featureScope),
                MemoryCacheKt.memoryCache("accessories", featureScope), MemoryCacheKt.memoryCache("receipts", featureScope),
                new PrintingProcessListener() {
                    @Override public void onStatusChanged(PrintingProcess process, PrintingProcessDetails details) { }
                    @Override public void onCompleted(PrintingProcess process, PrintingProcessDetails details) { completed.complete(details); }
                },
                mainScope);
        process.startPrintWithLayout(new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build(), new PrintLayout() {
            @Override public Iterable<Section> getFields() { return List.of(); }
        });
        return process;
    }

    private static CoroutineScope scope() {
        return CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(Executors.newSingleThreadExecutor()));
    }

    /**
     * Restores the interrupt flag instead of throwing, because abortProcess declares no checked
     * exception. After ten seconds, or after an interrupt, the caller continues either way.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
