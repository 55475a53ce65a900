/*
 * Holds the state of one payment transaction: amount, currency, type, status and identifiers, plus
 * many detail objects (payment, card, receipt, refund, surcharge, industry-specific and others),
 * most of which the constructor fills with empty Default instances. mergeWithTransaction folds a
 * second DefaultTransaction into this one. It overwrites simple fields only when the incoming
 * value is set, and for each detail object it either calls that object's own merge method or
 * adopts the incoming object where this one holds none. Workflow code attaches an abort handle, an
 * interaction, a configuration and flags to the transaction. propagateStateChange posts a bus
 * event on each real state change, and the event records whether the transaction can then be
 * aborted. Derived checks such as isCustomerIdentificationRequired, isTransactionLookedUp and the
 * surcharge predicates read these fields; getError also builds and caches an error.
 */
package io.mpos.shared.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.core.common.obfuscated.AbortableWorkflow;
import io.mpos.core.common.obfuscated.DefaultClearingDetails;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.EbtDetails;
import io.mpos.transactions.InstallmentDetails;
import io.mpos.transactions.LodgingDetails;
import io.mpos.transactions.MerchantDetails;
import io.mpos.transactions.TaxDetails;
import io.mpos.transactions.parameters.EbtWorkflowConfiguration;
import io.mpos.transactions.parameters.WorkflowConfiguration;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements both the public Transaction interface and BaseTransaction. The merge helpers use the
 * BaseTransaction view to read EBT, surcharge and the additional industry details from the other
 * transaction.
 */
public class DefaultTransaction implements Transaction, BaseTransaction {

    /**
     * Built from the Transaction interface's simple name, not from this class's name.
     */
    private static final String TAG = Transaction.class.getSimpleName();
    /**
     * Expected authorisation response code bytes, produced by EnDecodeHelper.toHex from the string
     * literal; isCustomerIdentificationRequired compares the card's response code against this
     * value.
     */
    private static final byte[] HONOR_WITH_IDENTIFICATION_CODE = EnDecodeHelper.toHex("30:38");

    private BigDecimal mAmount;
    private Currency mCurrency;
    private String mSubject;
    private String mStatementDescriptor;
    private TransactionType mType;
    private TransactionMode mMode;
    /**
     * TransactionType.UNKNOWN, set in the constructor, means no override. Neither
     * mergeWithTransaction nor getType reads or changes this field.
     */
    private TransactionType mInternalTypeOverride;
    private @Nullable InteracAccountType mInteracAccountType;
    private @Nullable Locale mSelectedLanguage;
    private boolean mAutoCapture;
    /**
     * Not set by the constructor, so it starts null. The first propagateStateChange with any
     * non-null state therefore posts an event.
     */
    private TransactionState mState;
    private TransactionStatus mStatus;
    /**
     * Created non-null by the constructor. mergeWithTransaction calls a method on it directly
     * without a null check, so code that replaces it through setStatusDetails should pass a
     * non-null value.
     */
    private DefaultTransactionStatusDetails mStatusDetails;
    /**
     * Stays null until setError is called or getError builds one lazily from mStatusDetails.
     */
    private MposError mError;
    private String mSessionIdentifier;
    private String mIdentifier;
    private String mGroupIdentifier;
    private String mReferencedTransactionIdentifier;
    private String mCustomIdentifier;
    /**
     * Zero means the transaction has not been looked up; see isTransactionLookedUp. The merge only
     * copies a positive incoming value, so a merge cannot reset this field to zero.
     */
    private long mCreatedTimestamp;
    private boolean mCaptured;
    private TransactionDetails mDetails;
    private PaymentDetails mPaymentDetails;
    private ReceiptDetails mReceiptDetails;
    private ProcessingDetails mProcessingDetails;
    private RefundDetails mRefundDetails;
    private ClearingDetails mClearingDetails;
    private CardDetails mCardDetails;
    private ShopperDetails mShopperDetails;
    private DccDetails mDccDetails;
    private TransactionVerificationResults mTransactionVerificationResults;
    @NotNull private GiftCardDetails mGiftCardDetails;
    private IncrementalAuthorizationDetails incrementalAuthorizationDetails;

    private Receipt mMerchantReceipt;
    private Receipt mCustomerReceipt;
    private Provider mProvider;
    private AccessoryDetails mAccessoryDetails;
    private String mConfigurationToken;

    private WorkflowInteraction mWorkflowInteraction;
    private AbortableWorkflow mWorkflowAbort;

    private TransactionWorkflowType mTransactionWorkflowType;
    private WorkflowConfiguration mWorkflowConfiguration;

    /**
     * A random UUID made once per instance. It is independent of mIdentifier and plays no part in
     * equals or hashCode.
     */
    private String mSdkUniqueIdentifier;
    /**
     * Holds the approval type and transaction generation. It is reached only through the private
     * getFlags and the four delegating accessors near the end of the class.
     */
    private TransactionFlags mFlags;

    private AbstractPaymentAccessory mAccessory;

    /**
     * Replaced by mergeWithTransaction only when the other transaction carries one. It is printed
     * by toString, which then calls the previous transaction's own toString.
     */
    private DefaultTransaction mPreviousTransaction;

    /**
     * Only changed by setUnableToGoOnline; mergeWithTransaction leaves it alone.
     */
    private boolean mUnableToGoOnline = false;
    private TimeZone createdTimeZone;

    /**
     * A plain flag read and written through its accessors; neither the merge nor any check in this
     * class looks at it.
     */
    private boolean overwriteTypeToRefund = false;

    private TippingParameters tippingParameters;

    private EbtDetails mEbtDetails;

    // additional details objects
    private MerchantDetails mMerchantDetails;
    private TaxDetails mTaxDetails;
    private InstallmentDetails mInstallmentDetails;
    private LodgingDetails mLodgingDetails;
    private DefaultAirlineDetails mAirlineDetails;
    private DefaultAncillaryDetails mAncillaryDetails;
    private DefaultAutoRentalDetails mAutoRentalDetails;
    private DefaultBillingDetails mBillingDetails;
    private DefaultShippingDetails mShippingDetails;
    private DefaultMddDetails mMddDetails;
    /**
     * Unlike the other additional details below it, this one starts non-null, so
     * mergeSurchargeDetails normally merges into this instance instead of adopting the incoming
     * object.
     */
    private DefaultSurchargeDetails mSurchargeDetails;

    /**
     * Sets up a new transaction with status INITIALIZED, ONLINE mode, auto-capture on and no
     * internal type override. Every detail object except EBT and the industry-specific details
     * (lodging, airline and the others set to null below) starts as an empty Default instance, so
     * getters return non-null details until a setter replaces them. Identifier and created timestamp start
     * unset, which keeps equals and isTransactionLookedUp on their "not yet known" paths.
     */
    public DefaultTransaction(BigDecimal amount, Currency currency, TransactionType type) {
        mAmount = amount;
        mCurrency = currency;
        mStatus = TransactionStatus.INITIALIZED;
        mMode = TransactionMode.ONLINE;
        mStatusDetails = new DefaultTransactionStatusDetails();
        mType = type;
        mInternalTypeOverride = TransactionType.UNKNOWN;
        mAutoCapture = true;
        mIdentifier = null;
        mCustomIdentifier = null;
        mStatementDescriptor = null;
        mCreatedTimestamp = 0;
        mDetails = new DefaultTransactionDetails();
        mReceiptDetails = new DefaultReceiptDetails();
        mProcessingDetails = new DefaultProcessingDetails();
        // Created through the factory with scheme UNKNOWN, so getPaymentDetails returns a non-null
        // object before any card data arrives.
        mPaymentDetails = new DefaultPaymentDetailsFactory().createPaymentDetails(PaymentDetailsScheme.UNKNOWN);
        mRefundDetails = new DefaultRefundDetails();
        mClearingDetails = new DefaultClearingDetails();
        mCardDetails = new DefaultCardDetails();
        mShopperDetails = new DefaultShopperDetails();
        mDccDetails = new DefaultDccDetails();
        mGiftCardDetails = new DefaultGiftCardDetails();
        // A placeholder with all four arguments null. setAccessory with a non-null accessory
        // replaces it with details copied from that accessory.
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        // All three verification results start as UNKNOWN until setVerificationResults or a merge
        // replaces the whole object.
        mTransactionVerificationResults = new DefaultTransactionVerificationResults(TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN);
        incrementalAuthorizationDetails = new DefaultIncrementalAuthorizationDetails();
        mError = null;

        mSdkUniqueIdentifier = Helper.createRandomUUID();
        mFlags = new TransactionFlags();

        mTransactionWorkflowType = TransactionWorkflowType.UNKNOWN;

        // Starts null. Because of this, the first merge that carries EBT details adopts the other
        // transaction's object instead of merging into an existing one.
        mEbtDetails = null;

        mMerchantDetails = new DefaultMerchantDetails();
        mTaxDetails = new DefaultTaxDetails();
        mInstallmentDetails = new DefaultInstallmentDetails();
        mLodgingDetails = null;
        mAirlineDetails = null;
        mAncillaryDetails = null;
        mAutoRentalDetails = null;
        mBillingDetails = null;
        mShippingDetails = null;
        mMddDetails = null;
        mSurchargeDetails = new DefaultSurchargeDetails();
    }

    /**
     * Copies into this transaction whatever the other transaction has set, field by field. The
     * argument must be a DefaultTransaction at runtime, because it is cast several times; any
     * other Transaction implementation throws ClassCastException. mState, mError, mProvider, the
     * workflow fields, the flags, createdTimeZone, the tipping parameters, the Interac and
     * language fields and mInternalTypeOverride are left untouched.
     */
    public void mergeWithTransaction(Transaction transaction) {

        // A null incoming value never clears a value here. The same null-keeps-current rule
        // applies to every reference field that follows with a null check.
        if (((DefaultTransaction)transaction).getConfigurationToken() != null) { this.mConfigurationToken = ((DefaultTransaction) transaction).getConfigurationToken(); }
        if (transaction.getMode() != null) { this.mMode = transaction.getMode(); }
        if (transaction.getSessionIdentifier() != null) { this.mSessionIdentifier = transaction.getSessionIdentifier(); }
        if (transaction.getIdentifier() != null) { this.mIdentifier = transaction.getIdentifier(); }
        // A null or zero amount, at any scale, keeps the current amount. Any other value replaces
        // it.
        if (transaction.getAmount() != null && transaction.getAmount().compareTo(BigDecimal.ZERO) != 0) { this.mAmount = transaction.getAmount(); }
        if (transaction.getGroupIdentifier() != null) { this.mGroupIdentifier = transaction.getGroupIdentifier(); }
        if (transaction.getReferencedTransactionIdentifier() != null) { this.mReferencedTransactionIdentifier = transaction.getReferencedTransactionIdentifier(); }
        if (transaction.getCurrency() != null) { this.mCurrency = transaction.getCurrency(); }
        // Only a positive timestamp is taken. For example, merging a transaction that was never
        // looked up (timestamp 0) into one that has timestamp 1700 keeps 1700.
        if (transaction.getCreatedTimestamp() > 0) { this.mCreatedTimestamp = transaction.getCreatedTimestamp(); }

        // Copied unconditionally, because a primitive boolean has no "unset" value. Merging an
        // uncaptured transaction therefore turns mCaptured back to false.
        this.mCaptured = transaction.isCaptured();
        if (transaction.getStatus() != null) { this.mStatus = transaction.getStatus(); }
        if (transaction.getType() != null) { this.mType = transaction.getType(); }
        // Also copied unconditionally. Because the other transaction's constructor starts with
        // auto-capture on, a freshly built transaction used as a merge source sets this back to
        // true unless its own flag was changed.
        this.mAutoCapture = ((DefaultTransaction)transaction).isAutoCapture();
        if (transaction.getCustomIdentifier() != null) { this.mCustomIdentifier = transaction.getCustomIdentifier(); }
        if (transaction.getSubject() != null) { this.mSubject = transaction.getSubject(); }
        if (transaction.getStatementDescriptor() != null) { this.mStatementDescriptor = transaction.getStatementDescriptor(); }
        if (transaction.getPaymentDetails() != null) { ((DefaultPaymentDetails)this.mPaymentDetails).mergeWithPaymentDetails(transaction.getPaymentDetails()); }
        // The second argument is evaluated after mSessionIdentifier has been merged above, so a
        // session identifier that arrives in this same merge already counts. Moving this line
        // above the session-identifier copy would change what the processing-details merge
        // receives.
        if (transaction.getProcessingDetails() != null) { ((DefaultProcessingDetails)this.mProcessingDetails).mergeWithProcessingDetails(transaction.getProcessingDetails(), mSessionIdentifier != null); }
        // Clearing details use copy rather than a merge method. This instance's mClearingDetails
        // must be a DefaultClearingDetails for the cast to succeed.
        if (transaction.getClearingDetails() != null) { ((DefaultClearingDetails)this.mClearingDetails).copy(transaction.getClearingDetails()); }
        if (transaction.getCardDetails() != null) { ((DefaultCardDetails)this.mCardDetails).mergeWithCardDetails(transaction.getCardDetails()); }
        if (transaction.getShopperDetails() != null) { ((DefaultShopperDetails)this.mShopperDetails).mergeWithShopperDetails(transaction.getShopperDetails()); }
        if (transaction.getDccDetails() != null) { ((DefaultDccDetails)this.mDccDetails).mergeWithDccDetails(transaction.getDccDetails()); }
        if (transaction.getGiftCardDetails() != null) { ((DefaultGiftCardDetails)this.mGiftCardDetails).mergeWithGiftCardDetails(transaction.getGiftCardDetails()); }
        if (((DefaultTransaction)transaction).getReceiptDetails() != null) {((DefaultReceiptDetails)this.mReceiptDetails).mergeWithReceiptDetails(((DefaultTransaction)transaction).getReceiptDetails());}
        // Merges into the existing status details object instead of replacing it.
        if (transaction.getStatusDetails() != null) { this.mStatusDetails.mergeWithStatusDetails(transaction.getStatusDetails()); }
        if (transaction.getRefundDetails() != null) { ((DefaultRefundDetails)this.mRefundDetails).mergeWithRefundDetails(transaction.getRefundDetails()); }
        // Replaced by reference, not merged; the chain of previous transactions is shared with the
        // other object.
        if (((DefaultTransaction)transaction).getPreviousTransaction() != null) { this.mPreviousTransaction = ((DefaultTransaction)transaction).getPreviousTransaction(); }

        // Receipts are replaced by reference when present, not merged.
        if (transaction.getMerchantReceipt() != null) { this.mMerchantReceipt = transaction.getMerchantReceipt(); }
        if (transaction.getCustomerReceipt() != null) { this.mCustomerReceipt = transaction.getCustomerReceipt(); }

        if (transaction.getDetails() != null) { ((DefaultTransactionDetails)this.mDetails).mergeWithTransactionDetails(transaction.getDetails()); }

        // Both sides must hold DefaultAccessoryDetails, since both are cast before merging.
        if(transaction.getAccessoryDetails() != null) { ((DefaultAccessoryDetails)this.mAccessoryDetails).mergeWithAccessoryDetails((DefaultAccessoryDetails) transaction.getAccessoryDetails()); }
        // Verification results are replaced by reference as a whole, unlike most detail objects,
        // which are merged.
        if (transaction.getVerificationResults() != null) { this.mTransactionVerificationResults = transaction.getVerificationResults(); }
        if (transaction.getIncrementalAuthorizationDetails() != null) { ((DefaultIncrementalAuthorizationDetails)this.incrementalAuthorizationDetails).mergeWithIncrementalAuthorizationDetails(transaction.getIncrementalAuthorizationDetails());}

        // The cast to DefaultTransaction gives access to the BaseTransaction getters used by the
        // EBT, surcharge and additional-detail merges below.
        BaseTransaction otherTransaction = (DefaultTransaction) transaction;
        // Same adopt-or-merge rule as the private merge helpers. When this side has no EBT
        // details, the other object is shared by reference. When it has one, it must be a
        // DefaultEbtDetails to be merged.
        if (otherTransaction.getEbtDetails() != null) {
            if (this.mEbtDetails == null) {
                this.mEbtDetails = otherTransaction.getEbtDetails();
            } else {
                ((DefaultEbtDetails) this.mEbtDetails).mergeWithEbtDetails(otherTransaction.getEbtDetails());
            }
        }

        // These run last, after all the core fields and detail objects have been merged.
        mergeSurchargeDetails(otherTransaction);
        mergeAdditionalDetails(otherTransaction);
    }

    /**
     * Does nothing when the other side has no surcharge details. Otherwise it either shares the
     * other object by reference, if this side holds none, or merges it into this side's existing
     * object.
     */
    private void mergeSurchargeDetails(BaseTransaction otherTransaction){
        if (otherTransaction.getSurchargeDetails() == null) {
            return;
        }

        if (this.mSurchargeDetails == null) {
            this.mSurchargeDetails = otherTransaction.getSurchargeDetails();
        } else {
            this.mSurchargeDetails.mergeWithSurchargeDetails(otherTransaction.getSurchargeDetails());
        }
    }

    /**
     * Merchant, tax and installment details start non-null in the constructor, so they are merged
     * in place and cast to their Default types. The remaining seven start null and go through the
     * adopt-or-merge helpers.
     */
    private void mergeAdditionalDetails(BaseTransaction otherTransaction) {
        // Merge basic details - use their mergeWith methods
        if (otherTransaction.getMerchantDetails() != null) {
            ((DefaultMerchantDetails) this.mMerchantDetails).mergeWithMerchantDetails(otherTransaction.getMerchantDetails());
        }
        
        if (otherTransaction.getTaxDetails() != null) {
            ((DefaultTaxDetails) this.mTaxDetails).mergeWithTaxDetails(otherTransaction.getTaxDetails());
        }
        
        if (otherTransaction.getInstallmentDetails() != null) {
            ((DefaultInstallmentDetails) this.mInstallmentDetails).mergeWithInstallmentDetails(otherTransaction.getInstallmentDetails());
        }

        // Merge complex details using dedicated methods
        mergeLodgingDetails(otherTransaction);
        mergeAirlineDetails(otherTransaction);
        mergeAncillaryDetails(otherTransaction);
        mergeAutoRentalDetails(otherTransaction);
        mergeBillingDetails(otherTransaction);
        mergeShippingDetails(otherTransaction);
        mergeMddDetails(otherTransaction);
    }

    /**
     * Each of the following seven helpers uses the same rule. A null on the other side does
     * nothing. A null on this side adopts the other object by reference, so later changes to it
     * show up in both transactions. Otherwise the other object's values are merged into this
     * side's object.
     */
    private void mergeLodgingDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getLodgingDetails() == null) {
            return;
        }

        // After this adoption, both transactions refer to the same lodging details object.
        if (this.mLodgingDetails == null) {
            this.mLodgingDetails = otherTransaction.getLodgingDetails();
        } else {
            ((DefaultLodgingDetails) this.mLodgingDetails).mergeWithLodgingDetails(otherTransaction.getLodgingDetails());
        }
    }

    /**
     * Airline, ancillary, auto-rental, billing, shipping and MDD details are stored as their
     * Default types, so their helpers need no cast.
     */
    private void mergeAirlineDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getAirlineDetails() == null) {
            return;
        }

        if (this.mAirlineDetails == null) {
            this.mAirlineDetails = otherTransaction.getAirlineDetails();
        } else {
            this.mAirlineDetails.mergeWithAirlineDetails(otherTransaction.getAirlineDetails());
        }
    }

    private void mergeAncillaryDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getAncillaryDetails() == null) {
            return;
        }

        if (this.mAncillaryDetails == null) {
            this.mAncillaryDetails = otherTransaction.getAncillaryDetails();
        } else {
            this.mAncillaryDetails.mergeWithAncillaryDetails(otherTransaction.getAncillaryDetails());
        }
    }

    private void mergeAutoRentalDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getAutoRentalDetails() == null) {
            return;
        }

        if (this.mAutoRentalDetails == null) {
            this.mAutoRentalDetails = otherTransaction.getAutoRentalDetails();
        } else {
            this.mAutoRentalDetails.mergeWithAutoRentalDetails(otherTransaction.getAutoRentalDetails());
        }
    }

    private void mergeBillingDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getBillingDetails() == null) {
            return;
        }

        if (this.mBillingDetails == null) {
            this.mBillingDetails = otherTransaction.getBillingDetails();
        } else {
            this.mBillingDetails.mergeWithBillingDetails(otherTransaction.getBillingDetails());
        }
    }

    private void mergeShippingDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getShippingDetails() == null) {
            return;
        }

        if (this.mShippingDetails == null) {
            this.mShippingDetails = otherTransaction.getShippingDetails();
        } else {
            this.mShippingDetails.mergeWithShippingDetails(otherTransaction.getShippingDetails());
        }
    }

    private void mergeMddDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getMddDetails() == null) {
            return;
        }

        if (this.mMddDetails == null) {
            this.mMddDetails = otherTransaction.getMddDetails();
        } else {
            this.mMddDetails.mergeWithMddDetails(otherTransaction.getMddDetails());
        }
    }

    /**
     * Returns true only for a chip (ICC) Mastercard payment whose issuer response data contains
     * the authorisation response code tag with a value equal to HONOR_WITH_IDENTIFICATION_CODE.
     * Every other case returns false, including swiped or contactless-source payments, other
     * schemes, and chip payments whose response data lacks the tag.
     */
    public boolean isCustomerIdentificationRequired() {
        if (getPaymentDetails().getSource() != PaymentDetailsSource.ICC) {
            return false;
        }
        if (getPaymentDetails().getScheme() != PaymentDetailsScheme.MASTERCARD) {
            return false;
        }
        // The wrapper gives access to the ICC response (ARPC) data. This cast requires the payment
        // details to be a DefaultPaymentDetails.
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) getPaymentDetails());
        // Searches the ARPC data for the first primitive item with the authorisation response code
        // tag; a null result means the tag was not found.
        PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, paymentDetailsIccWrapper.getDataArpc());
        if (tlv != null && tlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
            TagAuthorisationResponseCode authorisationResponseTag = TagAuthorisationResponseCode.wrap(tlv);
            byte[] actualArc = authorisationResponseTag.getValue();
            String comparison = "comparing: actualArc=" + EnDecodeHelper.fromHex(actualArc) + " with honorArc=" + EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE);
            // Both byte arrays are converted to strings with fromHex and compared as strings, so
            // two values with equal bytes always match.
            return (EnDecodeHelper.fromHex(actualArc).equals(EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE)));
        }
        return false;
    }

    @Override
    public BigDecimal getAmount() { return mAmount; }

    @Override
    public Currency getCurrency() { return mCurrency; }

    @Nullable
    @Override
    public String getSubject() { return mSubject; }

    @Override
    public TransactionType getType() { return mType; }

    public void setType(TransactionType type) { mType = type; }

    @Override
    public TransactionMode getMode() { return mMode; }

    public void setMode(TransactionMode mode) { mMode = mode; }

    /**
     * Separate from mType: getType and the merge ignore this value. TransactionType.UNKNOWN means
     * no override is set.
     */
    public TransactionType getInternalTypeOverride() { return mInternalTypeOverride; }

    @Override
    public boolean isCaptured() { return mCaptured; }

    @Override
    public TransactionDetails getDetails() { return mDetails; }

    @Override
    public PaymentDetails getPaymentDetails() { return mPaymentDetails; }

    @Override
    public RefundDetails getRefundDetails() { return mRefundDetails; }

    @Override
    public ClearingDetails getClearingDetails() { return mClearingDetails; }

    @Override
    public CardDetails getCardDetails() { return mCardDetails; }

    @Override
    public ShopperDetails getShopperDetails() { return mShopperDetails; }

    @Override
    public DccDetails getDccDetails() { return mDccDetails; }

    @Override
    public GiftCardDetails getGiftCardDetails() { return mGiftCardDetails; }

    @Nullable
    @Override
    public String getStatementDescriptor() { return mStatementDescriptor; }

    @Override
    public TransactionState getState() { return mState; }

    public void setState(TransactionState state) { mState = state; }

    @Override
    public TransactionStatus getStatus() { return mStatus; }

    @Override
    public DefaultTransactionStatusDetails getStatusDetails() { return mStatusDetails; }

    /**
     * Builds the error lazily. If none has been set and status details exist, it creates a
     * TRANSACTION_ERROR from the status details' developer description and caches it. The cached
     * error does not follow later status changes unless setError(null) clears it first. The result
     * is null only when no error was set and mStatusDetails is null.
     */
    @Override
    public MposError getError() {
        if ((mError == null) && (mStatusDetails != null)) {
            mError = new DefaultMposError(ErrorType.TRANSACTION_ERROR, mStatusDetails.getDeveloperDescription());
        }

        return mError;
    }

    /**
     * Passing null lets the next getError call rebuild the error from the status details.
     */
    public void setError(MposError error) { mError = error; }

    @Override
    public String getSessionIdentifier() { return mSessionIdentifier; }

    @Override
    public String getIdentifier() { return mIdentifier; }

    @Override
    public String getGroupIdentifier() { return mGroupIdentifier; }

    @Override
    public String getReferencedTransactionIdentifier() { return mReferencedTransactionIdentifier; }

    @Nullable
    @Override
    public String getCustomIdentifier() { return mCustomIdentifier; }

    @Override
    public long getCreatedTimestamp() { return mCreatedTimestamp; }

    public ReceiptDetails getReceiptDetails() { return mReceiptDetails; }

    @Override
    public ProcessingDetails getProcessingDetails() { return mProcessingDetails; }

    /**
     * Returns false when no abort handle is attached. Otherwise it defers to that workflow's own
     * answer.
     */
    @Override
    public boolean canBeAborted() {
        return getWorkflowAbort() != null && getWorkflowAbort().canBeAborted();
    }

    @Override
    public Receipt getMerchantReceipt() { return mMerchantReceipt; }

    @Override
    public Receipt getCustomerReceipt() { return mCustomerReceipt; }

    @Override
    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails() {
        return incrementalAuthorizationDetails;
    }

    public Provider getProvider() { return mProvider; }

    public void setSubject(String subject) { mSubject = subject; }

    public void setCustomIdentifier(String customIdentifier) { mCustomIdentifier = customIdentifier; }

    public boolean isAutoCapture() { return mAutoCapture; }

    public void setAutoCapture(boolean autoCapture) { mAutoCapture = autoCapture; }

    public void setGroupIdentifier(String groupIdentifier) { mGroupIdentifier = groupIdentifier; }

    public void setIdentifier(String identifier) { mIdentifier = identifier; }

    public void setAmount(BigDecimal amount) { mAmount = amount; }

    public void setCurrency(Currency mCurrency) { this.mCurrency = mCurrency; }

    public void setStatus(TransactionStatus newStatus) { mStatus = newStatus;}

    public void setSessionIdentifier(String sessionIdentifier) { mSessionIdentifier = sessionIdentifier; }

    public void setCaptured(boolean captured) { mCaptured = captured; }

    public void setDetails(TransactionDetails details) { mDetails = details; }

    public void setPaymentDetails(PaymentDetails paymentDetails) { mPaymentDetails = paymentDetails; }

    public void setProcessingDetails(ProcessingDetails processingDetails) { mProcessingDetails = processingDetails; }

    public void setRefundDetails(RefundDetails refundDetails) {mRefundDetails = refundDetails; }

    public void setClearingDetails(ClearingDetails clearingDetails) {mClearingDetails = clearingDetails; }

    public void setCardDetails(CardDetails cardDetails) { mCardDetails = cardDetails; }

    public void setShopperDetails(ShopperDetails shopperDetails) { mShopperDetails = shopperDetails; }

    public void setDccDetails(DccDetails dccDetails) { mDccDetails = dccDetails; }

    public void setGiftCardDetails(@NotNull GiftCardDetails giftCardDetails) { mGiftCardDetails = giftCardDetails; }

    /**
     * Passing null clears the accessory but keeps the previous accessory details. A non-null
     * accessory replaces mAccessoryDetails with a new DefaultAccessoryDetails built from the
     * accessory's details.
     */
    public void setAccessory(AbstractPaymentAccessory accessory) {
        mAccessory = accessory;
        if(accessory != null)
            mAccessoryDetails = new DefaultAccessoryDetails(accessory.getAccessoryDetails());
    }
    public void setProvider(Provider provider) { mProvider = provider; }

    public void setReceiptDetails(ReceiptDetails receiptDetails) { this.mReceiptDetails = receiptDetails; }

    public void setStatusDetails(DefaultTransactionStatusDetails stateDetails) { mStatusDetails = stateDetails; }

    public void setMerchantReceipt(Receipt merchantReceipt) { mMerchantReceipt = merchantReceipt; }

    public void setCustomerReceipt(Receipt customerReceipt) { mCustomerReceipt = customerReceipt; }

    /**
     * Changing the override does not change mType or what getType returns.
     */
    public void setInternalTypeOverride(TransactionType type) { mInternalTypeOverride = type; }

    /**
     * Any positive value makes isTransactionLookedUp return true.
     */
    public void setCreatedTimestamp(long createdTimestamp) { mCreatedTimestamp = createdTimestamp; }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) { mReferencedTransactionIdentifier = referencedTransactionIdentifier; }

    public void setStatementDescriptor(String statementDescriptor) { mStatementDescriptor = statementDescriptor; }

    public boolean isUnableToGoOnline() { return mUnableToGoOnline; }

    public void setUnableToGoOnline(boolean unableToGoOnline) { mUnableToGoOnline = unableToGoOnline; }

    /**
     * Replaces the details directly. The next non-null setAccessory call overwrites this value
     * again.
     */
    public void setAccessoryDetails(AccessoryDetails accessoryDetails) { mAccessoryDetails = accessoryDetails; }

    @Override
    public AccessoryDetails getAccessoryDetails() { return mAccessoryDetails; }

    public String getConfigurationToken() { return mConfigurationToken; }

    public void setConfigurationToken(String configurationToken) { mConfigurationToken = configurationToken; }

    public boolean isOverwriteTypeToRefund() {
        return overwriteTypeToRefund;
    }

    public void setOverwriteTypeToRefund(boolean overwriteTypeToRefund) {
        this.overwriteTypeToRefund = overwriteTypeToRefund;
    }

    public void setIncrementalAuthorizationDetails(IncrementalAuthorizationDetails incrementalAuthorizationDetails) {
        this.incrementalAuthorizationDetails = incrementalAuthorizationDetails;
    }

    /**
     * Identity rests only on mIdentifier. Two different transactions that both have a null
     * identifier are equal, and transactions with the same identifier are equal even if their
     * amounts differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultTransaction)) return false;
        DefaultTransaction that = (DefaultTransaction) o;
        // Because the identifier can change through setIdentifier or mergeWithTransaction, a
        // transaction should not be re-identified while it sits in a hash-based collection, or
        // lookups will stop finding it.
        return mIdentifier != null ? mIdentifier.equals(that.mIdentifier) : that.mIdentifier == null;

    }

    public AbstractPaymentAccessory getAccessory() { return mAccessory; }

    public AbortableWorkflow getWorkflowAbort() { return mWorkflowAbort; }

    public void setWorkflowAbort(AbortableWorkflow abort) { mWorkflowAbort = abort; }

    /**
     * Private, so code outside this class reaches the flags only through the approval-type and
     * generation accessors.
     */
    private TransactionFlags getFlags() { return mFlags; }

    public DefaultTransaction getPreviousTransaction() { return mPreviousTransaction; }

    public void setPreviousTransaction(DefaultTransaction previousTransaction) { mPreviousTransaction = previousTransaction; }

    public WorkflowInteraction getWorkflowInteraction() { return mWorkflowInteraction; }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) { mWorkflowInteraction = workflowInteraction; }

    /**
     * Posts a TransactionStateChangedBusEvent only when the new state differs from the current
     * one, so repeated calls with the same state are silent.
     */
    public void propagateStateChange(TransactionState newState) {
        if (newState != getState()) {
            // The state is stored before the event is posted, so listeners that read getState from
            // the event's transaction already see the new value.
            setState(newState);
            // The event records the value of canBeAborted at the moment of posting; it is not
            // updated later.
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(this, newState, canBeAborted()));
        }
    }

    @Override
    public TransactionVerificationResults getVerificationResults() {
        return mTransactionVerificationResults;
    }

    public void setVerificationResults(TransactionVerificationResults transactionVerificationResults) {
        mTransactionVerificationResults = transactionVerificationResults;
    }

    /**
     * True once a positive created timestamp has been set, either through setCreatedTimestamp or
     * through a merge from a transaction that carries one. A new transaction starts at 0 and
     * returns false.
     */
    public boolean isTransactionLookedUp(){
        return mCreatedTimestamp > 0;
    }

    @Override
    public TimeZone getCreatedTimeZone() {
        return createdTimeZone;
    }

    public void setCreatedTimeZone(TimeZone createdTimeZone) {
        this.createdTimeZone = createdTimeZone;
    }

    @Override
    public TippingParameters getTippingParameters() {
        return tippingParameters;
    }

    @Override
    public void setTippingParameters(TippingParameters tippingParameters) {
        this.tippingParameters = tippingParameters;
    }

    @Override
    public EbtDetails getEbtDetails() {
        return mEbtDetails;
    }

    /**
     * Returns the same field as getDefaultSurchargeDetails, including null when it has been
     * cleared.
     */
    @Override
    public DefaultSurchargeDetails getSurchargeDetails() {
        return mSurchargeDetails != null ? mSurchargeDetails : null;
    }

    public DefaultSurchargeDetails getDefaultSurchargeDetails() {
        return mSurchargeDetails;
    }

    /**
     * Setting null makes both isSurchargeTransaction and isNonSurchargeTransaction return false,
     * and makes the next merge adopt the other transaction's surcharge object.
     */
    public void setSurchargeDetails(DefaultSurchargeDetails surchargeDetails) {
        this.mSurchargeDetails = surchargeDetails;
    }

    /**
     * After a null is set here, the next merge that carries EBT details adopts the other object
     * instead of merging into one.
     */
    public void setEbtDetails(EbtDetails ebtDetails) {
        this.mEbtDetails = ebtDetails;
    }

    /**
     * @param merchantDetails merchant details
     */
    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.mMerchantDetails = merchantDetails;
    }

    /**
     * @param taxDetails tax details
     */
    public void setTaxDetails(TaxDetails taxDetails) {
        this.mTaxDetails = taxDetails;
    }

    /**
     * @param installmentDetails installment details
     */
    public void setInstallmentDetails(InstallmentDetails installmentDetails) {
        this.mInstallmentDetails = installmentDetails;
    }

    /**
     * @param lodgingDetails lodging details
     */
    public void setLodgingDetails(LodgingDetails lodgingDetails) {
        this.mLodgingDetails = lodgingDetails;
    }

    /**
     * @param airlineDetails airline details
     */
    public void setAirlineDetails(DefaultAirlineDetails airlineDetails) {
        this.mAirlineDetails = airlineDetails;
    }

    /**
     * @param ancillaryDetails ancillary details
     */
    public void setAncillaryDetails(DefaultAncillaryDetails ancillaryDetails) {
        this.mAncillaryDetails = ancillaryDetails;
    }

    /**
     * @param autoRentalDetails auto rental details
     */
    public void setAutoRentalDetails(DefaultAutoRentalDetails autoRentalDetails) {
        this.mAutoRentalDetails = autoRentalDetails;
    }

    /**
     * @param billingDetails billing details
     */
    public void setBillingDetails(DefaultBillingDetails billingDetails) {
        this.mBillingDetails = billingDetails;
    }

    /**
     * @param shippingDetails shipping details
     */
    public void setShippingDetails(DefaultShippingDetails shippingDetails) {
        this.mShippingDetails = shippingDetails;
    }

    /**
     * @param mddDetails MDD details
     */
    public void setMddDetails(DefaultMddDetails mddDetails) {
        this.mMddDetails = mddDetails;
    }

    @Override
    public MerchantDetails getMerchantDetails() {
        return mMerchantDetails;
    }

    @Override
    public TaxDetails getTaxDetails() {
        return mTaxDetails;
    }

    @Override
    public InstallmentDetails getInstallmentDetails() {
        return mInstallmentDetails;
    }

    @Override
    public LodgingDetails getLodgingDetails() {
        return mLodgingDetails;
    }

    @Override
    public DefaultAirlineDetails getAirlineDetails() {
        return mAirlineDetails;
    }

    @Override
    public DefaultAncillaryDetails getAncillaryDetails() {
        return mAncillaryDetails;
    }

    @Override
    public DefaultAutoRentalDetails getAutoRentalDetails() {
        return mAutoRentalDetails;
    }

    @Override
    public DefaultBillingDetails getBillingDetails() {
        return mBillingDetails;
    }

    @Override
    public DefaultShippingDetails getShippingDetails() {
        return mShippingDetails;
    }

    @Override
    public DefaultMddDetails getMddDetails() {
        return mMddDetails;
    }

    /**
     * True only when the workflow configuration is an EbtWorkflowConfiguration that reports a
     * balance inquiry. A null configuration or any other configuration type gives false.
     */
    public boolean isEbtBalanceInquiry() {
        return mWorkflowConfiguration instanceof EbtWorkflowConfiguration && ((EbtWorkflowConfiguration) mWorkflowConfiguration).isBalanceInquiry();
    }

    /**
     * Check if transaction is a non-surcharged payment.
     * @return true if payment is non-surcharge transaction
     */
    public boolean isNonSurchargeTransaction() {
        // compareTo ignores scale, so 0.00 and 0 both count as zero.
        if (mSurchargeDetails != null && (mSurchargeDetails.getAmount() == null || mSurchargeDetails.getAmount().compareTo(BigDecimal.ZERO) == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Check if transaction is a surcharged payment.
     * @return true if payment is surcharge transaction
     */
    public boolean isSurchargeTransaction() {
        if (mSurchargeDetails != null && mSurchargeDetails.getAmount() != null && mSurchargeDetails.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Lists the core fields and detail objects. It leaves out the EBT, surcharge, merchant, tax,
     * installment and industry details, and also the tipping parameters, Interac account type,
     * selected language and the overwrite-to-refund flag.
     */
    @Override
    public String toString() {
        return "DefaultTransaction{" +
                "mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mSubject='" + mSubject + '\'' +
                ", mStatementDescriptor='" + mStatementDescriptor + '\'' +
                ", mType=" + mType +
                ", mMode=" + mMode +
                ", mInternalTypeOverride=" + mInternalTypeOverride +
                ", mAutoCapture=" + mAutoCapture +
                ", mState=" + mState +
                ", mStatus=" + mStatus +
                ", mStatusDetails=" + mStatusDetails +
                ", mError=" + mError +
                ", mSessionIdentifier='" + mSessionIdentifier + '\'' +
                ", mIdentifier='" + mIdentifier + '\'' +
                ", mGroupIdentifier='" + mGroupIdentifier + '\'' +
                ", mReferencedTransactionIdentifier='" + mReferencedTransactionIdentifier + '\'' +
                ", mCustomIdentifier='" + mCustomIdentifier + '\'' +
                ", mCreatedTimestamp=" + mCreatedTimestamp +
                ", mCaptured=" + mCaptured +
                ", mDetails=" + mDetails +
                ", mPaymentDetails=" + mPaymentDetails +
                ", mReceiptDetails=" + mReceiptDetails +
                ", mProcessingDetails=" + mProcessingDetails +
                ", mRefundDetails=" + mRefundDetails +
                ", mClearingDetails=" + mClearingDetails +
                ", mCardDetails=" + mCardDetails +
                ", mShopperDetails=" + mShopperDetails +
                ", mDccDetails=" + mDccDetails +
                ", mGiftCardDetails=" + mGiftCardDetails +
                ", mTransactionVerificationResults=" + mTransactionVerificationResults +
                ", mMerchantReceipt=" + mMerchantReceipt +
                ", mCustomerReceipt=" + mCustomerReceipt +
                ", mProvider=" + mProvider +
                ", mAccessoryDetails=" + mAccessoryDetails +
                ", mConfigurationToken='" + mConfigurationToken + '\'' +
                ", mWorkflowInteraction=" + mWorkflowInteraction +
                ", mWorkflowAbort=" + mWorkflowAbort +
                ", mTransactionWorkflowType=" + mTransactionWorkflowType +
                ", mWorkflowConfiguration=" + mWorkflowConfiguration +
                ", mSdkUniqueIdentifier='" + mSdkUniqueIdentifier + '\'' +
                ", mFlags=" + mFlags +
                ", mAccessory=" + mAccessory +
                ", mPreviousTransaction=" + mPreviousTransaction +
                ", mUnableToGoOnline=" + mUnableToGoOnline +
                ", createdTimeZone=" + createdTimeZone +
                ", incrementalAuthorizationDetails=" + incrementalAuthorizationDetails +
                '}';
    }

    public TransactionWorkflowType getWorkflow() {
        return mTransactionWorkflowType;
    }

    /**
     * Returns null for any Transaction that is not a DefaultTransaction, and also for a null
     * argument, since instanceof is false for null.
     */
    public static TransactionWorkflowType getWorkflowOrNull(Transaction transaction) {
        return (transaction instanceof DefaultTransaction) ? ((DefaultTransaction) transaction).getWorkflow() : null;
    }

    public void setWorkflow(TransactionWorkflowType transactionWorkflowType) {
        mTransactionWorkflowType = transactionWorkflowType;
    }

    /**
     * Treats every approval type other than OFFLINE as online, including a null approval type.
     */
    public boolean isOnlineAuthorized() {
        TransactionFlags.ApprovalType approvalType = getApprovalType();
        return approvalType != TransactionFlags.ApprovalType.OFFLINE;
    }

    /**
     * Delegates to mFlags. The constructor always creates mFlags, so this call and the other flag
     * accessors work on a new transaction.
     */
    public void setApprovalType(TransactionFlags.ApprovalType approvalType) {
        getFlags().setApprovalType(approvalType);
    }

    public TransactionFlags.ApprovalType getApprovalType() {
        return getFlags().getApprovalType();
    }

    public void setTransactionGeneration(TransactionFlags.TransactionGeneration transactionGeneration) {
        getFlags().setTransactionGeneration(transactionGeneration);
    }

    public TransactionFlags.TransactionGeneration getTransactionGeneration() {
        return getFlags().getTransactionGeneration();
    }

    public WorkflowConfiguration getWorkflowConfiguration() {
        return mWorkflowConfiguration;
    }

    public void setWorkflowConfiguration(WorkflowConfiguration workflowConfiguration) {
        mWorkflowConfiguration = workflowConfiguration;
    }

    /**
     * Calls equals on the constant rather than on getType, so a null type gives false instead of
     * throwing.
     */
    public boolean isVerification() {
        return TransactionType.VERIFICATION.equals(getType());
    }

    /**
     * Consistent with equals: a null identifier hashes to 0, and any other identifier uses the
     * hash of its string.
     */
    @Override
    public int hashCode() {
        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    @Nullable
    public InteracAccountType getInteracAccountType() {
        return mInteracAccountType;
    }

    /**
     * Not touched by mergeWithTransaction, so the Interac account type survives merges and is set
     * only here.
     */
    public void setInteracAccountType(@Nullable InteracAccountType mInteracAccountType) {
        this.mInteracAccountType = mInteracAccountType;
    }

    @Nullable
    public Locale getSelectedLanguage() {
        return mSelectedLanguage;
    }

    /**
     * Like the Interac account type, the selected language is set only here and is never
     * overwritten by a merge.
     */
    public void setSelectedLanguage(@Nullable Locale mSelectedLanguage) {
        this.mSelectedLanguage = mSelectedLanguage;
    }
}
