package io.mpos.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.util.Locale;

/**
 * Main interface. Start transactions and print with default options.
 */
public interface TransactionProvider {
    
	/**
     * Set the merchant credentials.
     * 
     * @deprecated use {@link #setMerchantCredentials(ProviderMode, String, String)}
     */
	@Deprecated
	void setMerchantCredentials(String identifier, String secret);

	/**
	 * Target of the deprecated two-argument overload; the extra ProviderMode is passed together
	 * with the identifier and secret.
	 */
	void setMerchantCredentials(ProviderMode providerMode, String identifier, String secret);

    /**
     * Synchronizes the configuration.
     */
	void synchronizeConfiguration(SynchronizeConfigurationProcessListener listener);
	
	/**
     * Returns the merchant identifier.
     */
	String getMerchantIdentifier();
	
	void setLocale(Locale locale);
	
	/**
     * Starts a transaction with the given identifier.
     */
	TransactionProcess startTransaction(String clerkIdentifier,
                                        AccessoryParameters accessoryParameters,
                                        TransactionProcessListener listener);

    /**
     * Like the overload without processParameters, but also takes process steps, e.g. the tipping
     * step that TransactionProcessParameters.Builder adds.
     */
    TransactionProcess startTransaction(String clerkIdentifier,
                                        AccessoryParameters accessoryParameters,
                                        TransactionProcessParameters processParameters,
                                        TransactionProcessListener listener);

    /**
     * Takes full TransactionParameters instead of a clerk identifier, and needs a listener that
     * also handles registration callbacks.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters,
                                        AccessoryParameters accessoryParameters,
                                        TransactionProcessWithRegistrationListener listener);

    /**
     * Combines full transaction parameters with extra process steps; the listener must also handle
     * registration.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters,
                                        AccessoryParameters accessoryParameters,
                                        TransactionProcessParameters processParameters,
                                        TransactionProcessWithRegistrationListener listener);

    /**
     * Uses AccountParameters instead of AccessoryParameters, so it takes the basic listener with
     * registration rather than the accessory-based one.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters,
                                        AccountParameters accountParameters,
                                        BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Account-based counterpart of the clerk-identifier overload, using the same basic listener
     * with registration.
     */
    TransactionProcess startTransaction(String clerkIdentifier,
                                        AccountParameters accountParameters,
                                        BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Amends with new parameters only; no accessory or account parameters are passed, and the
     * listener has no registration callbacks.
     */
    TransactionProcess amendTransaction(TransactionParameters amendParameters,
                                        BasicTransactionProcessListener listener);
	
	/**
	 * Access to the transactions module.
	 */
	TransactionModule getTransactionModule();
	
	/**
	 * Access to the accessories connection module.
	 */
	AccessoryModule getAccessoryModule();

	/**
	 * Access to the offline module.
     */
	OfflineModule getOfflineModule();

	/**
	 * Gives the formatting and status texts, for example getInformation for a status details code.
	 */
	LocalizationToolbox getLocalizationToolbox();
	
	/**
	 * Print a customer receipt.
	 */
	PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener);
	
	/**
     * Print a customer receipt and choose whether to include a signature line 
     */
	PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean includeSignatureLine);

	/**
	 * Print a merchants receipt.
	 */
	PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener);
	
	/**
     * Print a merchants receipt and choose whether to include a signature line.
     */
	PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean includeSignatureLine);
	
	    /**
     * Prints a custom receipt from the given PrintLayout.
     */
	PrintingProcess customPrint(PrintLayout printingContent, AccessoryParameters accessoryParameters, PrintingProcessListener listener);

	/**
	 * Use the accessory parameters to connect to an accessory and read a card.
	 */
	CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener listener);

    /**
     * The returned process goes through the states of BarcodeScanState, from CREATED to FAILED,
     * ABORTED or COMPLETED.
     */
    BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParameters,
                                        StartScanParameters startScanParameters,
                                        BarcodeScanProcessListener listener);

    void setMaxReceiptLineLength(int newMaxLineLength);

	AccessibilityModule getAccessibilityModule();
}
