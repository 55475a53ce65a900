/*
 * Simulates a receipt printer that never prints: each request waits a short mock delay on a Bolts
 * background thread, then reports success or a paper or cover error. The result is chosen by the
 * printer behavior read from the mock configuration. The component always reads as idle and in
 * NORMAL state, and abort does nothing.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MockPrinter implements PrinterAccessoryComponent {
    /**
     * Every registered listener is told about each print, carrying that print's layout. A listener
     * passed to printReceipt is removed once its own print has been reported.
     */
    private List<ReceiptPrintingListener> listeners = new CopyOnWriteArrayList<>();
    private final MockConfiguration configuration;
    private final MockDelay delay;

    public MockPrinter(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.PRINTER;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void abort() {

    }

    @Override
    public PrinterAccessoryComponentState getState() {
        return PrinterAccessoryComponentState.NORMAL;
    }

    @Override
    public void printReceipt(Receipt transactionReceipt, ReceiptPrintingListener listener) {
        // Wraps the receipt in a BackendReceiptLayout so both overloads share one path, and
        // listeners receive that layout rather than the Receipt.
        printReceipt(new BackendReceiptLayout(transactionReceipt), listener);
    }

    @Override
    public void printReceipt(PrintLayout layout, ReceiptPrintingListener listener) {
        // Registered before the background task starts, so the caller's listener is already in the
        // list when the notification loop runs.
        addListener(listener);

        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // The behavior is read only after the delay, so a configuration change made during the
            // wait decides this print's result.
            switch (configuration.getPrinterAccessoryComponentBehavior()) {
                case NORMAL:
                    for (ReceiptPrintingListener l : listeners) {
                        l.success(layout);
                    }
                    break;
                case EMPTY_PAPER:
                    for (ReceiptPrintingListener l : listeners) {
                        l.failure(layout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT));
                    }
                    break;
                case COVER_OPEN:
                    for (ReceiptPrintingListener l : listeners) {
                        l.failure(layout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN));
                    }
                    break;
            }
            // Only the listener passed in is removed. Listeners added through addListener stay
            // registered and hear every later print.
            listeners.remove(listener);
            return null;
        });

    }

    public void addListener(ReceiptPrintingListener listener) {
        listeners.add(listener);
    }
}
