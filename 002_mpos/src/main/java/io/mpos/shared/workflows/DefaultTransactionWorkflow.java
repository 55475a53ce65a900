/*
 * Drives a card-present payment from start to outcome. It first picks how the card is read (manual
 * entry, contact-only detection, detection with a contactless upgrade offer, or contactless
 * directly) from the transaction mode, the accessory's features and the provider's options. It
 * then hands the prepared payment details to an injected payment workflow. Results from the card
 * detection and payment workflows are mapped onto the base class's approval, decline, abort,
 * failure and action-required reports. Fallback, alternative-card and start-over events loop back
 * into detection or a fresh evaluation. The transaction's payment details source is the shared
 * state that steers each of these choices.
 */
package io.mpos.shared.workflows;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.AbstractTransactionWorkflow;
import io.mpos.core.common.obfuscated.CardDetectionWorkflow;
import io.mpos.core.common.obfuscated.CardUpgrade;
import io.mpos.core.common.obfuscated.EmptyTransactionListener;
import io.mpos.core.common.obfuscated.FallbackReason;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

public class DefaultTransactionWorkflow extends AbstractTransactionWorkflow {
	private final String TAG = "DefaultTransactionWorkflow";

	/**
	 * Asked for a payment workflow each time a card path is chosen. A null result fails the
	 * transaction with a terminal error instead of starting payment.
	 */
	private final Provider<StartableWorkflowInteraction> workflowProvider;

	@Override
	public void start(DefaultTransaction transaction, TransactionListener transactionListener) {
		// The transaction and listener must be set before internalStart, because every later step
		// reads the transaction and reports through the listener.
		setTransaction(transaction);
		setTransactionListener(transactionListener);
		this.internalStart();
	}

	private void internalStart() {
		boolean supportsCardPresentRefunds = transaction.getAccessory().getPaymentAccessoryFeatures()
				.contains(PaymentAccessoryFeatures.REFUND);

		// Refunds are rejected before any card interaction when the accessory lacks the refund
		// feature. Charges skip this check.
		if(transaction.getType() == TransactionType.REFUND && !supportsCardPresentRefunds) {
			returnTransactionFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR,
					"This accessory does not support card present refunds."));
			return;
		}

		ProcessingOptionsContainer providerProcessingOptions = configuration.getProcessingOptionsContainer();
		// Contactless counts as allowed if the provider permits either NFC source, chip or
		// magstripe.
		boolean contactlessSupportedByAccessoryAndProvider =
				providerProcessingOptions.isSourceAllowed(PaymentDetailsSource.NFC_ICC) || providerProcessingOptions.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE);
		boolean onlineTransaction = transaction.getMode() == TransactionMode.ONLINE;
		boolean accessorySupportsNFC = transaction.getAccessory().getPaymentAccessoryFeatures()
				.contains(PaymentAccessoryFeatures.NFC);
		// True only when the source is already MANUAL. That path skips card detection entirely and
		// keeps just the MANUAL source.
		boolean paymentDetailsExist = transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MANUAL;

		if (paymentDetailsExist) {
			DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
			paymentDetails.setSource(PaymentDetailsSource.MANUAL);
			step2_startTransactionBasedOnCard(paymentDetails);
		} else if (!contactlessSupportedByAccessoryAndProvider || !accessorySupportsNFC || !onlineTransaction) {
			FallbackReason fallbackReason = onlineTransaction ? FallbackReason.WAITING_FOR_CARD : FallbackReason.WAITING_FOR_CARD_ICC_ONLY;
			step1_detectCardWithState(fallbackReason);
		} else {
			// The upgrade screen is used only when the local configuration enables it and manual
			// NFC activation is required. Otherwise contactless starts at once.
			if (DefaultProvider.getProviderLocalConfiguration().isShowNFCUpgradeScreen()
					&& isManualNfcActivationRequired()) {
				step1_detectCardWithState(FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE);
			} else {
				// No manual NFC activation needed, start contactless directly
				step2_startNFCTransaction();
			}
		}
	}

	private void step1_detectCardWithState(FallbackReason fallbackReason) {
		Log.i(TAG, "starting resolve card workflow with state: " + fallbackReason);

		// For these four waiting states, the source is cleared to UNKNOWN so that a previous
		// choice does not carry into detection. Other fallback reasons keep the current source.
		if (fallbackReason == FallbackReason.WAITING_FOR_CARD
				|| fallbackReason == FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE
				|| fallbackReason == FallbackReason.WAITING_FOR_CARD_ICC_ONLY
				|| fallbackReason == FallbackReason.INSERT_REQUIRED) {
			resetPaymentDetailsSource();
		}

		CardDetectionWorkflow cardDetectionWorkflow = new CardDetectionWorkflow(transactionProcessor,
				configuration,
				locale,
				transaction,
				fragmentFactory,
				getProfiler());

		cardDetectionWorkflow.setState(fallbackReason);
		// Registers detection as the current abortable interaction. The second argument is null,
		// unlike the payment step, which passes the workflow in both positions.
		updateAbortInteractionWorkflows(cardDetectionWorkflow, null);

		cardDetectionWorkflow.setListener(new GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>() {
			@Override
			public void onOperationSuccess(DefaultTransaction operator, DefaultPaymentDetails details) {
				step2_startTransactionBasedOnCard(details);
			}

			@Override
			public void onOperationCancel(DefaultTransaction operation) {
				returnTransactionAbort();
			}

			@Override
			public void onOperationFailure(DefaultTransaction operator, MposError mposError) {
				returnTransactionFailure(mposError);
			}

			@Override
			public void onOperationUpgrade(DefaultTransaction operation, CardUpgrade upgrade) {
				// Only the two contactless upgrades continue the flow. Any other upgrade is just
				// logged, and this listener reports nothing further.
				if (upgrade == CardUpgrade.CONTACTLESS) {
					step2_startNFCTransaction();
				} else if (upgrade == CardUpgrade.CONTACTLESS_CVM_LIMIT_ZERO) {
					step2_startNFCTransactionCvmLimitZero();
				} else {
					Log.e(TAG, "got upgrade from detect card without target");
				}
			}
		});
		cardDetectionWorkflow.start();
	}


	private void step2_startNFCTransaction() {
		DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
		paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
		step2_startTransactionBasedOnCard(paymentDetails);
	}

	private void step2_startNFCTransactionCvmLimitZero() {
		DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
		paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
		// Same as the plain NFC start, except the payment details also carry a forced zero CVM
		// limit.
		paymentDetails.setForceZeroCvmLimit(true);
		step2_startTransactionBasedOnCard(paymentDetails);
	}

	private void step2_startTransactionBasedOnCard(DefaultPaymentDetails targetState) {
		Log.i(TAG, "starting payment workflow after card detection");
		((DefaultPaymentDetails) getTransaction().getPaymentDetails())
				.applyOtherPaymentDetails(targetState);

		StartableWorkflowInteraction workflow = workflowProvider.get();
		if (workflow == null) {
			// Marks the transaction as a terminal error before reporting, so its stored status
			// matches the failure given to the listener.
			transaction.setStatus(TransactionStatus.ERROR);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
			returnTransactionFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no appropriate payment workflow found."));
			return;
		}

		updateAbortInteractionWorkflows(workflow, workflow);
		workflow.start(new EmptyTransactionListener() {
			@Override
			public void onTransactionApproved(BaseTransaction transaction) {
				returnTransactionApproval();
			}

			@Override
			public void onTransactionDeclined(BaseTransaction transaction) {
				// A decline with ERROR status means online authorization could not be reached, so
				// it is reported as a server-unavailable failure rather than a decline.
				if(transaction.getStatus() == TransactionStatus.ERROR) {
					returnTransactionFailure(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE,
							"Processing gateway was not able to go online for online authorization"));
				} else {
					returnTransactionDecline();
				}
			}

			@Override
			public void onTransactionAborted(BaseTransaction transaction) {
				returnTransactionAbort();
			}

			@Override
			public void onTransactionFailure(BaseTransaction transaction, MposError error) {
				String failureMessage = "internal payment workflow returned failure " + error;
				returnTransactionFailure(error);
			}

			@Override
			public void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action,
					TransactionActionSupport supportData) {
				returnTransactionActionRequired(action, supportData);
			}

			@Override
			public void onTransactionFallback(BaseTransaction transaction, FallbackReason state) {
				// A fallback from payment re-enters card detection with the reason given, which
				// may or may not reset the source, as step1 decides.
				step1_detectCardWithState(state);
			}

			@Override
			public void onTransactionAlternativeCardPresented(PaymentDetails details) {
				// A different card presented mid-payment restarts the payment step with that
				// card's details. This assumes they are DefaultPaymentDetails.
				step2_startTransactionBasedOnCard((DefaultPaymentDetails) details);
			}

			@Override
			public void onTransactionStartOver(BaseTransaction transaction) {
				startOverWithEvaluation();
			}
		});
	}

	private boolean isManualNfcActivationRequired() {
		AbstractPaymentAccessory accessory = getTransaction().getAccessory();
		ProcessingOptionsContainer providerProcessingOptions = configuration.getProcessingOptionsContainer();
		boolean accessoryCannotDoAutomaticActivation = accessory.getPaymentAccessoryRequirements()
				.contains(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
		String accessoryMessage = "Accessory supports manual activation: " + accessoryCannotDoAutomaticActivation;
		boolean providerUsesManualNfcActivation = providerProcessingOptions
				.getAccessoryBehaviors()
				.contains(ProcessingOptions.Behavior.NFC_ENABLE_REQUIRES_INTERACTION);
		String backendMessage = "Backend forces manual activation: " + providerUsesManualNfcActivation;
		// Both conditions must hold: the accessory requires manual NFC activation and the
		// provider's behaviors include the interaction flag. Either alone gives false.
		boolean nfcInteractionRequired = accessoryCannotDoAutomaticActivation && providerUsesManualNfcActivation;
		String resultMessage = "Therefore manual activation required: " + nfcInteractionRequired;
		return nfcInteractionRequired;
	}

	/**
	 * Decides where to go after a start-over. Transactions that did not come from an NFC source
	 * re-run the full evaluation with their source untouched. NFC ones have their source cleared,
	 * and then go to plain contact detection only when the accessory has the contactless-only
	 * workaround and the provider does not force the interface switch.
	 */
	private void startOverWithEvaluation() {
		AbstractPaymentAccessory accessory = getTransaction().getAccessory();
		ProcessingOptionsContainer providerProcessingOptions = configuration.getProcessingOptionsContainer();

		final PaymentDetailsSource paymentDetailsSource = getTransaction().getPaymentDetails().getSource();
		final boolean comingFromNfcWorkflow = paymentDetailsSource == PaymentDetailsSource.NFC_ICC
				|| paymentDetailsSource == PaymentDetailsSource.NFC_MAGSTRIPE;
		String sourceMessage = "Coming from NFC workflow: " + comingFromNfcWorkflow;
		if (!comingFromNfcWorkflow) {
			internalStart();
			return;
		}

		// Clearing the source here means a later internalStart or detection no longer sees the
		// earlier NFC source.
		resetPaymentDetailsSource();

		final boolean accessoryIsContactlessOnly = accessory.getPaymentAccessoryRequirements()
				.contains(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
		String accessoryMessage = "Accessory contactless only certified: " + accessoryIsContactlessOnly;
		if (!accessoryIsContactlessOnly) {
			internalStart();
			return;
		}

		final boolean providerDoesntWantTryOtherInterface = providerProcessingOptions
				.getAccessoryBehaviors()
				.contains(ProcessingOptions.Behavior.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD);
		String backendMessage = "Backend forces try other card instead of insert/swipe: " + providerDoesntWantTryOtherInterface;
		if (providerDoesntWantTryOtherInterface) {
			internalStart();
			return;
		}

		// WAITING_FOR_CARD offers no contactless upgrade, so after a contactless start-over the
		// card is read through another interface.
		step1_detectCardWithState(FallbackReason.WAITING_FOR_CARD);
	}

	private void resetPaymentDetailsSource() {
		// Assumes the transaction's payment details are a DefaultPaymentDetails. Any other
		// implementation makes this cast throw.
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) getTransaction().getPaymentDetails();
		paymentDetails.setSource(PaymentDetailsSource.UNKNOWN);
	}

	@Inject
	public DefaultTransactionWorkflow(TransactionProcessor transactionProcessor, Configuration configuration,
									  Locale locale, PaymentWorkflowFactory fragmentFactory,
									  AbstractImageHelper imageHelper,
									  Provider<StartableWorkflowInteraction> workflowProvider, Profiler profiler) {

		// Every dependency except the workflow provider goes to the base class, which exposes them
		// to the steps above.
		super(transactionProcessor, configuration, locale, fragmentFactory, imageHelper, profiler);
		this.workflowProvider = workflowProvider;
	}

	public interface TransactionPaymentWorkflowProvider {
		StartableWorkflowInteraction provide(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, PaymentWorkflowFactory fragmentFactory, AbstractImageHelper imageHelper);
	}
}
