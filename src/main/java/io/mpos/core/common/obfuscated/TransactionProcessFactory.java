/*
 * Builds a CardTransactionProcess from one new StepContext and a fixed set of steps: connect,
 * update accessory, execute, disconnect and abort. One entry point starts from transaction
 * parameters; it also builds a registration step and resolves the transaction type. The other
 * starts from an existing transaction and passes it to create directly. Each call makes fresh step
 * objects and a fresh context, so no two processes share a StepContext. The profiler given to the
 * factory goes to every process it creates.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionProcessFactory {

    /**
     * Shared by every process this factory creates.
     */
    private final Profiler profiler;

    public TransactionProcessFactory(Profiler profiler) {
        this.profiler = profiler;
    }

    public CardTransactionProcess createProcessForParameters(ProcessTracker processTracker,
                                                             final DefaultProvider provider,
                                                             final DefaultAccessoryModule accessoryModule,
                                                             final TransactionParameters transactionParameters,
                                                             final AccessoryParameters accessoryParameters,
                                                             final TransactionProcessListener listener,
                                                             final DelayConfig delayConfig) {

        // One instance per process, given to the connect, update, register, abort and execute
        // steps so they all work on the same context. The disconnect step does not receive it.
        StepContext stepContext = new StepContext();

        // The process fires its events through the provider's platform dispatcher.
        EventDispatcher eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();

        ConnectToAccessoryStep connectToAccessoryStep = new ConnectToAccessoryStep(provider,
                accessoryModule,
                accessoryParameters,
                stepContext);

        UpdateAccessoryStep updateAccessoryStep = new UpdateAccessoryStep(accessoryModule,
                stepContext,
                new PaymentTextDisplayerHelperCommon());

        // Receives both the transaction type taken from the parameters and the parameters
        // themselves.
        RegisterTransactionStep registerTransactionStep = new RegisterTransactionStep(stepContext,
                transactionParameters.getType(), provider, transactionParameters);

        AbortTransactionStep abortTransactionStep = new AbortTransactionStep(provider, stepContext);

        ExecuteTransactionStep executeTransactionStep = new ExecuteTransactionStep(provider, stepContext);

        // Receives the accessory parameters, module and delay config rather than the step context.
        DisconnectAccessoryStep disconnectFromAccessoryStep = new DisconnectAccessoryStep(accessoryParameters, accessoryModule, delayConfig);

        // Passes the registration step along with the transaction type that
        // TransactionTypeResolver derives from the parameters. The abort step is placed after the
        // disconnect step.
        CardTransactionProcess process = CardTransactionProcess.create(processTracker,
                connectToAccessoryStep,
                updateAccessoryStep,
                registerTransactionStep,
                executeTransactionStep,
                disconnectFromAccessoryStep, abortTransactionStep,
                TransactionTypeResolver.resolve(transactionParameters),
                stepContext,
                eventDispatcher,
                listener, profiler);

        return process;
    }

    /**
     * Same as createProcessForParameters except that no RegisterTransactionStep is built and the
     * given transaction goes to create in place of a resolved type. The accessory module here may
     * be any AccessoryModule, not only a DefaultAccessoryModule.
     */
    public CardTransactionProcess createProcessForTransaction(ProcessTracker processTracker,
                                                              final DefaultProvider provider,
                                                              AccessoryModule accessoryModule,
                                                              Transaction transaction,
                                                              AccessoryParameters accessoryParameters,
                                                              TransactionProcessListener listener,
                                                              DelayConfig delayConfig) {

        StepContext stepContext = new StepContext();

        EventDispatcher eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();

        ConnectToAccessoryStep connectToAccessoryStep = new ConnectToAccessoryStep(provider,
                accessoryModule,
                accessoryParameters,
                stepContext);

        UpdateAccessoryStep updateAccessoryStep = new UpdateAccessoryStep(accessoryModule,
                stepContext,
                new PaymentTextDisplayerHelperCommon());

        AbortTransactionStep abortTransactionStep = new AbortTransactionStep(provider, stepContext);

        ExecuteTransactionStep executeTransactionStep = new ExecuteTransactionStep(provider, stepContext);

        DisconnectAccessoryStep disconnectFromAccessoryStep = new DisconnectAccessoryStep(accessoryParameters, accessoryModule, delayConfig);

        // The transaction itself goes to create, and the abort step again follows the disconnect
        // step.
        CardTransactionProcess process = CardTransactionProcess.create(processTracker,
                connectToAccessoryStep,
                updateAccessoryStep,
                executeTransactionStep,
                disconnectFromAccessoryStep,
                abortTransactionStep,
                transaction,
                stepContext,
                eventDispatcher,
                listener, profiler);

        return process;
    }
}
