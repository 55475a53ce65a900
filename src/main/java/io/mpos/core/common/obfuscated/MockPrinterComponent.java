/*
 * Simulates a receipt printer that never reports busy and whose state is always NORMAL.
 * printReceipt registers its listener in a shared list. On a background thread after the short
 * mock delay, it reports the configured outcome (success, paper out, cover open) to every
 * registered listener, then removes its own. Listeners added only through addListener stay
 * registered.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.receipts.BackendReceiptLayout;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MockPrinterComponent implements PrinterAccessoryComponent {

    /**
     * Each print notifies every listener in the list, each one getting the layout of the current
     * print. A listener passed to printReceipt is removed once its own print has been reported.
     */
    private List<ReceiptPrintingListener> listeners = new CopyOnWriteArrayList<>();
    private final MockConfiguration configuration;
    private final MockDelay delay;

    public MockPrinterComponent(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    @Override
    public void abort() {

    }

    public AccessoryComponentType getType() {
        return AccessoryComponentType.PRINTER;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    public PrinterAccessoryComponentState getState() {
        return PrinterAccessoryComponentState.NORMAL;
    }

    public void printReceipt(Receipt transactionReceipt, ReceiptPrintingListener listener) {
        // Wraps the receipt in a backend layout and continues through the layout overload.
        printReceipt(new BackendReceiptLayout(transactionReceipt), listener);
    }

    @Override
    public void printReceipt(PrintLayout layout, ReceiptPrintingListener listener) {
        // The listener is registered before the task starts, so it is among those the task
        // notifies.
        addListener(listener);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                delay.waitDelayShort();
                // Example: prints A and B overlap. When A's task runs both listeners are
                // registered, so B's listener also gets a result for layout A before its own
                // result for layout B.
                switch (configuration.getPrinterAccessoryComponentBehavior()) {
                    case NORMAL:
                        // The copy-on-write list is walked as a snapshot, so listeners added or
                        // removed during notification do not disturb this loop.
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.success(layout);
                        }
                        break;
                    case EMPTY_PAPER:
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.failure(layout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT));
                        }
                        break;
                    case COVER_OPEN:
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.failure(layout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN));
                        }
                        break;
                }
                // This names the method's parameter, not a loop variable. It removes one
                // occurrence, so a listener passed to two prints stays registered until the second
                // one finishes.
                listeners.remove(listener);
                return null;
            }
        });
    }

    public void addListener(ReceiptPrintingListener listener) {
        listeners.add(listener);
    }
}
