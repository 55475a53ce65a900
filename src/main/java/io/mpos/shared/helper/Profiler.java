/*
 * Records a timeline of timestamped profiling entries for an SDK session and sends them as
 * transaction metrics through the provider's transaction processor. The begin, event, end and
 * error methods stamp each entry with the current UTC time and pass it through addToProfilerItems.
 * That method first collapses repeated accessory-connect attempts, then folds any error into a
 * running status and pipe-joined status details. Provider, transaction and accessory are held
 * weakly, so they can read back as null once released elsewhere. Reset and persist act only when
 * given the current trigger source, and reset records the transaction mode that persist uses to
 * pick the online or offline processor.
 */
package io.mpos.shared.helper;

import static java.util.Objects.nonNull;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.MemoryInfo;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.platform.DeviceInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profiler {

  private static final char STATUS_DETAILS_DELIMITER = '|';

  public enum TriggerSource {
    PROVIDER,
    TRANSACTION_PROVIDER
  }

  private TriggerSource mTriggerSource;
  /**
   * Live list shared with getProfileItems callers and with the persist success callback; being
   * copy-on-write, readers iterate a snapshot while entries are added or removed.
   */
  private List<ProfilerItem> mProfileItems;
  private String mReferenceTimestamp;
  private String mAccessoryIdentifier;
  private String mPhoneInfo;
  private WeakReference<Accessory> mAccessory;
  private WeakReference<DefaultProvider> mProvider;
  private WeakReference<Transaction> mTransaction;
  private TransactionMode mode = TransactionMode.ONLINE;
  /**
   * Turns ERROR as soon as any entry carries a non-empty error and stays so until a reset or
   * setStatus.
   */
  private Status status = Status.OK;
  private String statusDetails;
  /**
   * Static, so one value is shared by every Profiler instance even though getIntegrationType is an
   * instance method.
   */
  private static IntegrationType integrationType = IntegrationType.ANDROID_CUSTOM;
  private MemoryInfo memoryUsageUtil = MemoryInfo.INSTANCE;

  public Profiler() {
    mProfileItems = new CopyOnWriteArrayList<>();
    mTriggerSource = TriggerSource.PROVIDER;
    // The trigger source was just set to PROVIDER, so the guard in the reset passes and the mode,
    // status and timestamp get their initial values.
    resetFromTriggerSource(TriggerSource.PROVIDER);
    mReferenceTimestamp = getCurrentUtcString();
  }

  public String getUsedMemory() {
    return memoryUsageUtil.getUsedMemory();
  }

  public String getFreeMemory() {
    return memoryUsageUtil.getFreeMemory();
  }

  public TriggerSource getTriggerSource() {
    return mTriggerSource;
  }

  public void setTriggerSource(TriggerSource triggerSource) {
    mTriggerSource = triggerSource;
  }

  public String getReferenceTimestamp() {
    return mReferenceTimestamp;
  }

  public void beginMeasurement(Category category, String info) {
    ProfilerItem profileItem = new ProfilerItem(category, Action.BEGIN, getCurrentUtcString(), info);
    addToProfilerItems(profileItem);
  }

  public void event(Category category, String info) {
    ProfilerItem profileItem = new ProfilerItem(category, Action.EVENT, getCurrentUtcString(), info);
    addToProfilerItems(profileItem);
  }

  public void endMeasurement(Category category, String info) {
    ProfilerItem profileItem = new ProfilerItem(category, Action.END, getCurrentUtcString(), info);
    addToProfilerItems(profileItem);
  }

  /**
   * Only the two error variants set an error, so only ERROR entries change status and status
   * details.
   */
  public void endMeasurementWithError(Category category, String error) {
    ProfilerItem profileItem = new ProfilerItem(category, Action.ERROR, getCurrentUtcString());
    profileItem.error = error;
    addToProfilerItems(profileItem);
  }

  public void endMeasurementWithError(Category category, String error, String info) {
    ProfilerItem profileItem = new ProfilerItem(category, Action.ERROR, getCurrentUtcString(), info);
    profileItem.error = error;
    addToProfilerItems(profileItem);
  }

  /**
   * Appends to the existing details with the delimiter, e.g. "timeout" then "declined" gives
   * "timeout|declined"; null or empty errors leave both status and details untouched.
   */
  private void updateStatusDetails(String newError) {
    if (newError == null || newError.isEmpty()) {
      return;
    }
    status = Status.ERROR;
    int statusDetailsLength = statusDetails == null ? 0 : statusDetails.length();
    StringBuilder statusDetailsUpdatedBuilder = new StringBuilder();
    if (statusDetailsLength > 0) {
      statusDetailsUpdatedBuilder.append(statusDetails).append(STATUS_DETAILS_DELIMITER);
    }
    statusDetailsUpdatedBuilder.append(newError);
    statusDetails = statusDetailsUpdatedBuilder.toString();
  }

  /**
   * The repetition check runs before the new item is added, so the scan sees only earlier entries
   * and the new BEGIN is appended after any deletion.
   */
  private void addToProfilerItems(ProfilerItem profileItem){
    checkAndDeleteAccessoryConnectErrorRepetition(profileItem);
    updateStatusDetails(profileItem.getError());
    mProfileItems.add(profileItem);
  }

  //checks the last 5 entries for a repetition (two accessory connect begin entries)
  //if true, everything starting from (including) the first repetition is deleted
  private void checkAndDeleteAccessoryConnectErrorRepetition(ProfilerItem profileItem){
    if (profileItem.getCategory()==Category.ACCESSORY_CONNECT && profileItem.getAction()==Action.BEGIN){
      final int maxBackOffs = 4;
      int loops = 0;
      int repetitionCount = 0;
      int firstRepetitionIndex = -1;
      // The guard is tested before loops is incremented, so at most five entries are examined. For
      // example, with [CONNECT BEGIN, HTTP, CONNECT ERROR, CONNECT BEGIN, HTTP] and a new CONNECT
      // BEGIN, index 3 is found first and index 0 second. Indices 3 and 4 are then cleared,
      // leaving the older attempt and its error before the new BEGIN.
      for (int i = mProfileItems.size() - 1; i >= 0 && loops <= maxBackOffs ; i--) {
        loops++;
        ProfilerItem existingProfileItem = mProfileItems.get(i);

        if (existingProfileItem.getCategory()==Category.ACCESSORY_CONNECT && existingProfileItem.getAction()==Action.BEGIN) {
          repetitionCount++;
          if (repetitionCount == 1) {
            firstRepetitionIndex = i;
          } else if (repetitionCount == 2) {
            //repetition found, delete everything since the first repetition
            mProfileItems.subList(firstRepetitionIndex, mProfileItems.size()).clear();
          }
        }
      }
    }
  }

  public List<ProfilerItem> getProfileItems() {
    return mProfileItems;
  }

  public Accessory getAccessory() {
    if (mAccessory == null) {
      return null;
    }
    return mAccessory.get();
  }

  /**
   * Held weakly, so getAccessory returns null once the accessory is otherwise unreachable.
   */
  public void setAccessory(Accessory accessory) {
    mAccessory = new WeakReference<>(accessory);
  }

  public String getAccessoryIdentifier() {
    return mAccessoryIdentifier;
  }

  public void setAccessoryIdentifier(String accessoryIdentifier) {
    mAccessoryIdentifier = accessoryIdentifier;
  }

  public DefaultProvider getProvider() {
    if (mProvider == null) {
      return null;
    }
    return mProvider.get();
  }

  /**
   * The device description is read at once from the provider's platform toolkit, so the phone info
   * is set even if the provider is later collected.
   */
  public void setProvider(DefaultProvider provider) {
    mProvider = new WeakReference<>(provider);
    setPhoneInfo(mProvider.get().getPlatformToolkit().getDeviceInformation());
  }

  public Transaction getTransaction() {
    if (mTransaction == null) {
      return null;
    }
    return mTransaction.get();
  }

  public void setTransaction(Transaction transaction) {
    mTransaction = new WeakReference<>(transaction);
  }

  public String getPhoneInfo() {
    return mPhoneInfo;
  }

  public void setPhoneInfo(String phoneInfo) {
    mPhoneInfo = phoneInfo;
  }

  private void setPhoneInfo(DeviceInformation deviceInformation) {
    // Produces manufacturer and device name joined by one space.
    mPhoneInfo = deviceInformation.getManufacturer() + " " + deviceInformation.getDeviceName();

  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status mStatus) {
    this.status = mStatus;
  }

  public String getStatusDetails() {
    return statusDetails;
  }

  public void setStatusDetails(String statusDetails) {
    this.statusDetails = statusDetails;
  }

  /**
   * Builds a new formatter on each call, giving millisecond precision in UTC regardless of the
   * device time zone.
   */
  static String getCurrentUtcString() {
    SimpleDateFormat dateFormat = TimeHelper.createDateTimeFormat("yyyy-MM-dd HH:mm:ss.SSS");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return dateFormat.format(new Date());
  }

  /**
   * Returns an empty list when no provider was set or the weakly held provider is gone.
   */
  public List<String> getFeatureToggles() {
    DefaultProvider defaultProvider = getProvider();
    if (defaultProvider == null) {
      return Collections.emptyList();
    }
    return defaultProvider.getFeatureToggleManager().features();
  }

  public IntegrationType getIntegrationType() {
    return integrationType;
  }

  public static void setIntegrationType(IntegrationType type) {
    integrationType = type;
  }

  /**
   * With a transaction, the message lists id, session id, status and status code. When the
   * detailed-message feature toggle is on, the transaction's toString is appended too. Without a
   * transaction, only ", without transaction" is added.
   */
  public String createTransactionMessage(String message,
      Transaction transaction) {
    if (nonNull(transaction)) {
      DefaultProvider provider = mProvider != null ? mProvider.get() : null;
      if (nonNull(provider) && provider.getFeatureToggleManager()
          .isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_METRICS_DETAILED_MESSAGE)) {
        return String
            .format("%s with id: '%s', session id: '%s', status: '%s', status code: '%s'. More details: %s",
                message, transaction.getIdentifier()
                , transaction.getSessionIdentifier(),
                transaction.getStatus(), transaction.getStatusDetails().getCode(), transaction.toString());
      }
      return String
          .format("%s with id: '%s', session id: '%s', status: '%s', status code: '%s'", message,
              transaction.getIdentifier(),
              transaction.getSessionIdentifier(), transaction.getStatus(),
              transaction.getStatusDetails().getCode());
    }
    return String.format("%s, without transaction", message);
  }

  /**
   * This form has no branch for a missing transaction and reads it directly; a null error is shown
   * as an empty string.
   */
  public String createTransactionMessage(String message, MposError error,
      Transaction transaction) {
    return String
        .format("%s with error: '%s', id: '%s', session id: '%s', status: '%s', status code: '%s'",
            message, error != null ? error.toString() : "", transaction.getIdentifier(),
            transaction.getSessionIdentifier(),
            transaction.getStatus(), transaction.getStatusDetails().getCode());
  }

  public void resetFromTriggerSource(TriggerSource triggerSource){
    resetFromTriggerSource(triggerSource, TransactionMode.ONLINE);
  }

  /**
   * Ignored unless the caller's source matches the current one, so a reset from another source
   * cannot wipe an active session. Provider and phone info survive the reset, while entries,
   * transaction, accessory, status and details are cleared and the reference timestamp is renewed.
   */
  public void resetFromTriggerSource(TriggerSource triggerSource, TransactionMode mode){
    if(mTriggerSource != triggerSource) {
      return;
    }
    this.mode = mode;
    mProfileItems.clear();
    mTransaction = null;
    mAccessory = null;
    mAccessoryIdentifier = null;
    status = Status.OK;
    statusDetails = null;
    mReferenceTimestamp = getCurrentUtcString();
  }

  /**
   * Does nothing for a non-matching source or when the provider is unset or collected. The mode
   * stored by the last reset chooses the online or offline processor.
   */
  public void persistFromTriggerSource(TriggerSource triggerSource) {
    if(mTriggerSource != triggerSource) {
      return;
    }

    DefaultProvider provider = getProvider();
    if (provider == null) {
      return;
    }

    TransactionProcessor transactionProcessor;
    if(mode == TransactionMode.ONLINE) {
      transactionProcessor = provider.getTransactionProcessor();
    } else {
      transactionProcessor = provider.getOfflineTransactionProcessor();
    }

    // Items present when the send starts are removed only on success; items added while the send
    // is in flight are kept. On failure they stay for the next persist call.
    final List<ProfilerItem> sentItems = new ArrayList<>(mProfileItems);
    // The processor is handed only the listener, so it gathers the metrics itself, presumably from
    // this profiler.
    transactionProcessor.sendTransactionMetrics(new GenericOperationSuccessFailureListener<TransactionProcessor, Void>() {
      @Override
      public void onOperationSuccess(TransactionProcessor operator, Void data) {
        // ProfilerItem does not override equals, so removal is by identity and takes out exactly
        // the snapshotted instances, even if later entries look the same.
        mProfileItems.removeAll(sentItems);
      }

      @Override
      public void onOperationFailure(TransactionProcessor operator, MposError error) {
      }
    });
  }

  /**
   * One timeline entry; fields are package-private, and endMeasurementWithError sets error
   * directly after construction.
   */
  public static class ProfilerItem {
    Category category;
    Action action;
    /**
     * Formatted UTC time string from getCurrentUtcString, not a numeric timestamp.
     */
    String timepoint;
    String info;
    String error;

    public ProfilerItem(Category category, Action action, String timepoint) {
      this.category = category;
      this.action = action;
      this.timepoint = timepoint;
    }

    public ProfilerItem(Category category, Action action, String timepoint, String info) {
      this.category = category;
      this.action = action;
      this.timepoint = timepoint;
      this.info = info;
    }

    public Category getCategory() {
      return category;
    }

    public Action getAction() {
      return action;
    }

    public String getTimepoint() {
      return timepoint;
    }

    public String getInfo() {
      return info;
    }

    public String getError() {
      return error;
    }

    @Override
    public String toString() {
      return "ProfilerData{" +
          "category=" + category +
          ", action=" + action +
          ", timepoint=" + timepoint +
          ", info='" + info + '\'' +
          ", error='" + error + '\'' +
          '}';
    }
  }

  public enum Category {
    INTERNAL,
    PROVIDER,
    HTTP,
    ACCESSORY_CONNECT,
    ACCESSORY_DISCONNECT,
    ACCESSORY_UPDATE_CHECK,
    ACCESSORY_UPDATE,
    ACCESSORY_PROVISION,
    ACCESSORY_ERROR,
    TRANSACTION_LOOKUP,
    TRANSACTION_REGISTRATION,
    TRANSACTION_REFUND,
    TRANSACTION_CAPTURE,
    TRANSACTION_TIP_ADJUST,
    TRANSACTION_INCREMENTAL_AUTHORIZATION,
    SYNCHRONIZE_CONFIGURATION,
    TRANSACTION_PROCESSING,
    TRANSACTION_PROCESSING_UPDATE_CHECK,
    TRANSACTION_PROCESSING_DETECTING_CARD,
    TRANSACTION_PROCESSING_PAYMENT_WORKFLOW,
    TRANSACTION_PROCESSING_ON_DEVICE,
    TRANSACTION_PROCESSING_ACTION_REQUIRED,
    TRANSACTION_PROCESSING_EXECUTE,
    TRANSACTION_PROCESSING_FINALIZE,
    TRANSACTION_PROCESSING_ABORT,
    TRANSACTION_PROCESSING_ABORT_HEADLESS,
    TRANSACTION_PROCESSING_VOID,
    TRANSACTION_PROCESSING_ERROR,
    TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
    TRANSACTION_PROCESSING_VOID_RECOVERY,
    TRANSACTION_PROCESSING_FINALIZE_RECOVERY,
    TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
    TRANSACTION_PROVIDER_PRINT_RECEIPT_CUSTOMER,
    TRANSACTION_PROVIDER_PRINT_RECEIPT_MERCHANT,
    TRANSACTION_PROVIDER_PRINT_RECEIPT_CUSTOM,
    TRANSACTION_PROVIDER_CARD_PROCESS,
    TRANSACTION_PROVIDER_SUBMIT_TRANSACTIONS_PROCESS,
    TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS,
    PRINTING_EVENT,
    TIPPING,
    RECEIPT_QUERY,
    TRANSACTION_QUERY,
    DCC_LOOKUP,
    IMAGE_COMPRESSION
  }

  /**
   * BEGIN on ACCESSORY_CONNECT triggers the repetition check; ERROR entries are the only ones
   * created with an error.
   */
  public enum Action {
    BEGIN,
    EVENT,
    END,
    ERROR
  }

  /**
   * Aggregate outcome of the session, driven by errors recorded in entries or set explicitly.
   */
  public enum Status {
    OK,
    ERROR
  }

  public enum IntegrationType {
    ANDROID_PAYBUTTON,
    ANDROID_PAYBUTTON2,
    ANDROID_CUSTOM,
    PAYSERVER
  }

}
