package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionState;

import java.util.EnumSet;
import java.util.Locale;

/**
 * Refunds a chip card through the full EMV flow: the card is processed as a refund over the chip
 * interface, goes online when the card asks for it and is completed on the accessory.
 * ProcessingStartListener carries the card outcomes through the steps of AbstractPaymentWorkflow.
 */
public class PaymentFullEmvRefundWorkflow extends AbstractPaymentWorkflow {

    private static final String TAG = "PaymentFullEmvRefundWorkflow";

    private final PaymentAccessoryDisplayer accessoryHelper;
    /**
     * Fills the receipt details from the chip data; the refund selector passes
     * PaymentHelper.applyReceiptDetailsFromIccData, which ProcessingStartListener applies for each
     * card outcome.
     */
    private final ReceiptDetailsApplier receiptDetailsApplier;
    private final AbstractPaymentAccessory accessory;

    @AssistedInject
    public PaymentFullEmvRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
                                        DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory,
                                        PaymentAccessoryDisplayer accessoryHelper, @Assisted ReceiptDetailsApplier receiptDetailsApplier,
                                        Profiler profiler, PaymentAccessoryDisplayer paymentTextDisplayer,
                                        PaymentDisplayModule paymentTextDisplayerHelper) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
        this.accessoryHelper = accessoryHelper;
        this.receiptDetailsApplier = receiptDetailsApplier;
        this.accessory = transaction.getAccessory();
    }

    @Override
    protected void internalStart() {
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        // Card processing starts once the processing screen is shown; a display failure ends the
        // transaction in error.
        accessoryHelper.showProcessingTransaction(
                accessory,
                transaction.getType(),
                this::startCardProcessing,
                transaction.getAmount(),
                transaction.getCurrency(),
                this::errorTransaction
        );
    }

    private void startCardProcessing() {
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), TAG);
        accessory.getCardProcessingModule().startTransaction(
                transaction,
                pinBypassAllowed(),
                getAidEvaluator(),
                getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC),
                selectedInterface -> new ProcessingStartListener(
                        transaction,
                        getProfiler(),
                        paymentTextDisplayer,
                        paymentTextDisplayerHelper,
                        getConfiguration().getProcessingOptionsContainer(),
                        this)
        );
    }
}
