/*
 * Checks that the mock printer reports each print to the listener given with it and not to an
 * earlier one. Two distinct layouts are printed one after the other, each with its own result
 * list, and each list must hold its own layout exactly once. The helper waits on a latch that
 * either callback releases, so which of the two fired is not checked.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.errors.MposError;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.shared.config.DelayConfig;
import io.mpos.transactions.receipts.PrintLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MockPrinterComponentTest {

    @Test
    void eachPrintIsReportedOnlyToItsOwnListener() throws Exception {
        MockPrinterComponent printer = new MockPrinterComponent(new DefaultMockConfiguration(),
                new DefaultMockDelay(new DelayConfig(0, 0, 0, 0, 0, 0, 0, 0), new Breakpoints()));
        // Copy-on-write lists allow a callback that runs on another thread to add entries while
        // the test thread reads them.
        List<PrintLayout> first = new CopyOnWriteArrayList<>();
        List<PrintLayout> second = new CopyOnWriteArrayList<>();
        PrintLayout firstLayout = layout();
        PrintLayout secondLayout = layout();
        print(printer, firstLayout, first);
        print(printer, secondLayout, second);
        assertEquals(List.of(firstLayout), first);
        assertEquals(List.of(secondLayout), second);
    }

    private static void print(MockPrinterComponent printer, PrintLayout layout, List<PrintLayout> reported) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        printer.printReceipt(layout, new ReceiptPrintingListener() {
            @Override public void success(PrintLayout printLayout) { reported.add(printLayout); done.countDown(); }
            @Override public void failure(PrintLayout printLayout, MposError error) { reported.add(printLayout); done.countDown(); }
        });
        // The result of await is ignored, so a print that never reports leaves its list empty
        // after ten seconds and the equality check fails.
        done.await(10, TimeUnit.SECONDS);
    }

    private static PrintLayout layout() {
        // Each call creates a new anonymous instance with no fields, so the two layouts are
        // different objects.
        return new PrintLayout() {
            @Override public Iterable<Section> getFields() { return List.of(); }
        };
    }
}
