/*
 * Wraps another SdkProvider and forwards each call to it unchanged, with two kinds of additions.
 * First, initWithCredentials also stores the provider mode and merchant credentials. Second, the
 * two executeTransaction overloads that take AccessoryParameters and TransactionProcessParameters
 * also start a periodical update runner through PeriodicalUpdateRunnerManager. They do so after
 * the delegate has started the transaction, and only when PayServerConfiguration enables it. Call
 * order matters: those overloads read the stored mode and credentials, so initWithCredentials must
 * come first when the check is enabled.
 */
package io.sydatra.payserver.server.service.sdk.updates

import com.google.inject.Inject
import io.mpos.accessories.components.barcode.StartScanParameters
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener
import io.mpos.transactionprovider.DeleteStoredTransactionsListener
import io.mpos.transactionprovider.FilterParameters
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.sydatra.payserver.server.service.operation.scan.SdkScanProcess
import io.sydatra.payserver.server.service.operation.transaction.SdkTransactionProcess
import io.sydatra.payserver.server.service.sdk.MerchantCredentials
import io.sydatra.payserver.server.service.sdk.SdkAccessoryModuleProvider
import io.sydatra.payserver.server.service.sdk.SdkProvider
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessScanListener
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener
import io.sydatra.payserver.server.service.sdk.listener.GetTransactionListener
import io.sydatra.payserver.server.service.sdk.listener.QueryTransactionsListener
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration

/**
 * This [SdkProvider] decorates the original SdkProvider and adds periodical updates check.
 */
class SydatraSdkProviderWithPeriodicalUpdates @Inject constructor(@DefaultSdkProvider private val sdkProvider: SdkProvider,
                                                                   private val sdkComponent: SdkComponent,
                                                                   private val payServerConfiguration: PayServerConfiguration,
                                                                   private val cyclicUpdateRunnerManager: PeriodicalUpdateRunnerManager) : SdkProvider {



  /**
   * Both fields are set only in initWithCredentials. Reading them earlier throws
   * UninitializedPropertyAccessException from the executeTransaction overloads below.
   */
  private lateinit var providerMode: ProviderMode
  private lateinit var merchantCredentials: MerchantCredentials



  /**
   * None of the plain forwarding methods from here down to synchronizeConfiguration read or change
   * the stored mode or credentials.
   */
  override fun amendTransaction(transactionMode: TransactionMode?, transactionParameters: TransactionParameters?, generalProcessTransactionListener: GeneralProcessTransactionListener?) {
    sdkProvider.amendTransaction(transactionMode, transactionParameters, generalProcessTransactionListener)
  }

  override fun deleteConfiguration(deleteStoredConfigurationsListener: DeleteStoredConfigurationsListener?) {
    sdkProvider.deleteConfiguration(deleteStoredConfigurationsListener)
  }

  override fun deleteStoredTransactions(deleteStoredTransactionsListener: DeleteStoredTransactionsListener?) {
    sdkProvider.deleteStoredTransactions(deleteStoredTransactionsListener)
  }

  /**
   * The overloads without AccessoryParameters never start an update runner; they only delegate.
   */
  override fun executeTransaction(transactionParameters: TransactionParameters?, accountParameters: AccountParameters?, generalProcessTransactionListener: GeneralProcessTransactionListener?): SdkTransactionProcess? {
    return sdkProvider.executeTransaction(transactionParameters, accountParameters, generalProcessTransactionListener)
  }

  override fun executeTransaction(sessionId: String?, accountParameters: AccountParameters?, generalProcessTransactionListener: GeneralProcessTransactionListener?): SdkTransactionProcess? {
    return sdkProvider.executeTransaction(sessionId, accountParameters, generalProcessTransactionListener)
  }

  override fun getSdkAccessoryModuleProvider(): SdkAccessoryModuleProvider? {
    return sdkProvider.getSdkAccessoryModuleProvider()
  }

  override fun getTransaction(transactionIdentifier: String?, transactionMode: TransactionMode?, listener: GetTransactionListener?) {
    return sdkProvider.getTransaction(transactionIdentifier, transactionMode, listener)
  }

  /**
   * A hard reset goes to the delegate only. The stored mode and credentials keep their values and
   * are still used by later transactions.
   */
  override fun hardReset() {
    sdkProvider.hardReset()
  }

  /**
   * This reports the delegate's state, not whether this wrapper's lateinit fields have been set.
   */
  override fun isInitialized(): Boolean {
    return sdkProvider.isInitialized()
  }

  override fun queryTransactions(filterParameters: FilterParameters?, includeReceipts: Boolean?, offset: Int?, limit: Int?, transactionMode: TransactionMode?, listener: QueryTransactionsListener?) {
    return sdkProvider.queryTransactions(filterParameters, includeReceipts, offset, limit, transactionMode, listener)
  }

  override fun startScan(accessoryParameters: AccessoryParameters?, startScanParameters: StartScanParameters?, generalProcessScanListener: GeneralProcessScanListener?): SdkScanProcess? {
    return sdkProvider.startScan(accessoryParameters, startScanParameters, generalProcessScanListener)
  }

  override fun submitTransactionsBatch(submitTransactionsBatchProcessListener: SubmitTransactionsBatchProcessListener?) {
    return sdkProvider.submitTransactionsBatch(submitTransactionsBatchProcessListener)
  }

  override fun synchronizeConfiguration(synchronizeConfigurationProcessListener: SynchronizeConfigurationProcessListener?) {
    return sdkProvider.synchronizeConfiguration(synchronizeConfigurationProcessListener)
  }


  override fun initWithCredentials(providerMode: ProviderMode?, merchantCredentials: MerchantCredentials?) {
    // The delegate is initialized before the null checks below. A null mode or credentials object
    // therefore reaches the delegate first and then throws NullPointerException here, leaving the
    // stored fields unset.
    sdkProvider.initWithCredentials(providerMode, merchantCredentials)

    this.providerMode = providerMode!!
    this.merchantCredentials = merchantCredentials!!

  }



  /**
   * The delegate starts the transaction first, and the returned process is handed back unchanged
   * after the optional update check.
   */
  override fun executeTransaction(sessionIdentifier: String?, accessoryParameters: AccessoryParameters?, transactionProcessParameters: TransactionProcessParameters?, executeTransactionListener: ExecuteTransactionListener?): SdkTransactionProcess {
    val transactionProcess: SdkTransactionProcess = sdkProvider.executeTransaction(sessionIdentifier, accessoryParameters, transactionProcessParameters, executeTransactionListener)

    // The flag is read on every call, so the same configuration object decides this for each
    // transaction.
    if (payServerConfiguration.isEnablePeriodicalTerminalUpdateCheck) {
      // Period and delay come from configuration and go to the runner factory as
      // cyclicUpdatePeriod and cyclicUpdateDelay. If accessoryParameters is null while the flag is
      // set, the !! throws after the delegate has already started the transaction.
      cyclicUpdateRunnerManager.startPeriodicalUpdateRunner(accessoryParameters!!, merchantCredentials, sdkComponent, providerMode, payServerConfiguration.periodicalUpdatePeriod, payServerConfiguration.periodicalUpdateDelay)
    }

    return transactionProcess;
  }

  /**
   * This overload behaves like the session-based one, except that it forwards mode and transaction
   * parameters instead of a session identifier.
   */
  override fun executeTransaction(transactionMode: TransactionMode?, transactionParameters: TransactionParameters?, accessoryParameters: AccessoryParameters?, transactionProcessParameters: TransactionProcessParameters?, executeTransactionListener: ExecuteTransactionListener?): SdkTransactionProcess {
    val transactionProcess =sdkProvider.executeTransaction(transactionMode, transactionParameters, accessoryParameters, transactionProcessParameters, executeTransactionListener)

    if (payServerConfiguration.isEnablePeriodicalTerminalUpdateCheck) {
      // The runner uses the same accessory as this transaction, together with the mode and
      // credentials stored by initWithCredentials.
      cyclicUpdateRunnerManager.startPeriodicalUpdateRunner(accessoryParameters!!, merchantCredentials, sdkComponent, providerMode, payServerConfiguration.periodicalUpdatePeriod, payServerConfiguration.periodicalUpdateDelay)
    }

    return transactionProcess
  }
}
