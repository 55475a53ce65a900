/*
 * Holds the full state of one payment transaction: amount, currency, type and mode, lifecycle
 * state and status, identifiers, and detail objects for payment, card, receipts, clearing,
 * surcharge and industry-specific data. The constructor fills most detail fields with empty
 * default objects. EBT details and seven industry details start as null until a setter or a merge
 * supplies them. mergeWithTransaction folds a second transaction into this one in four passes
 * (basic fields, payment details, receipts and verification, then additional details), where
 * non-null incoming values overwrite fields or are merged into the existing objects. State changes
 * meant for listeners go through propagateStateChange, which posts a
 * TransactionStateChangedBusEvent on the shared bus, and equality and hashing rest only on the
 * identifier.
 */
package io.mpos.shared.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.core.common.obfuscated.Abortable2;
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
import io.mpos.transactions.EbtDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.InstallmentDetails;
import io.mpos.transactions.LodgingDetails;
import io.mpos.transactions.MerchantDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.TaxDetails;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.EbtWorkflowConfiguration;
import io.mpos.transactions.parameters.WorkflowConfiguration;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultTransaction implements BaseTransaction {
    private static final String TAG = "Transaction";

    /**
     * Authorisation response code value held as raw bytes, converted from its hex form;
     * isCustomerIdentificationRequired compares the card's response code against it.
     */
    private static final byte[] HONOR_WITH_IDENTIFICATION_CODE = EnDecodeHelper.toHex("30:38");

    // primitive types
    private BigDecimal mAmount;
    private Currency mCurrency;
    private String mSubject;
    private TransactionType mType;
    private TransactionMode mMode;
    /**
     * Starts as TransactionType.UNKNOWN and changes only through setInternalTypeOverride; it is
     * separate from mType, which a merge may overwrite, and mergeWithTransaction never touches it.
     */
    private TransactionType mInternalTypeOverride;
    @Nullable
    private InteracAccountType mInteracAccountType;
    @Nullable
    private Locale mSelectedLanguage;
    /**
     * Defaults to true in the constructor; unlike most fields, a merge copies the other
     * transaction's value unconditionally, so a merge can switch it off.
     */
    private boolean mAutoCapture;

    /**
     * Lifecycle state, left null by the constructor; setState changes it silently, while
     * propagateStateChange also announces the change on the bus.
     */
    private TransactionState mState;
    private TransactionStatus mStatus;
    private DefaultTransactionStatusDetails mStatusDetails;
    private MposError mError;
    private String mSessionIdentifier;
    private String mIdentifier;
    private String mGroupIdentifier;
    private String mReferencedTransactionIdentifier;
    private String mCustomIdentifier;
    /**
     * Zero until a creation time is known; mergeBasicFields accepts only positive values, and
     * isTransactionLookedUp treats any positive value as a looked-up transaction.
     */
    private long mCreatedTimestamp;
    private boolean mCaptured;

    // details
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
    @NotNull
    private GiftCardDetails mGiftCardDetails;
    /**
     * Null until EBT data arrives through setEbtDetails or a merge, so readers must handle null,
     * unlike the gift card details, which the constructor creates.
     */
    private EbtDetails mEbtDetails;

    /**
     * Created empty in the constructor; merges cast it to DefaultIncrementalAuthorizationDetails,
     * so a replacement passed to the setter must be of that class for a later merge to succeed.
     */
    private IncrementalAuthorizationDetails incrementalAuthorizationDetails;

    private Receipt mMerchantReceipt;
    private Receipt mCustomerReceipt;
    private Provider mProvider;
    private AccessoryDetails mAccessoryDetails;
    private String mConfigurationToken;
    private WorkflowInteraction mWorkflowInteraction;
    /**
     * Handle consulted by canBeAborted; while it is null the transaction reports that it cannot be
     * aborted.
     */
    private Abortable2 mWorkflowAbort;
    private TransactionWorkflowType mTransactionWorkflowType;
    private WorkflowConfiguration mWorkflowConfiguration;

    /**
     * Random UUID generated per instance in the constructor; no setter or merge changes it, so two
     * merged objects keep their own values.
     */
    private String mSdkUniqueIdentifier;
    /**
     * Holds the approval type and transaction generation; it is assigned only in the constructor
     * and read only through the delegating accessors near the end of the class.
     */
    private TransactionFlags mFlags;
    private AbstractPaymentAccessory mAccessory;
    /**
     * Linked earlier transaction; a merge replaces it only when the other side has one, and
     * toString prints it in full.
     */
    private DefaultTransaction mPreviousTransaction;
    private boolean mUnableToGoOnline = false;
    private TimeZone createdTimeZone;
    private boolean overwriteTypeToRefund = false;

    private TippingParameters tippingParameters;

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
     * Created empty in the constructor but may become null via setSurchargeDetails; the surcharge
     * merge and both surcharge checks test for null before use.
     */
    private DefaultSurchargeDetails mSurchargeDetails;


    /**
     * Sets defaults for a fresh transaction: status INITIALIZED, mode ONLINE, auto-capture on, no
     * identifiers and a zero timestamp. Detail objects that merges update in place are created
     * empty here because mergeWithTransaction casts them to their Default classes and calls their
     * merge methods without a null check.
     */
    public DefaultTransaction(BigDecimal amount, Currency currency, TransactionType type) {
        this.mAmount = amount;
        this.mCurrency = currency;
        this.mStatus = TransactionStatus.INITIALIZED;
        this.mMode = TransactionMode.ONLINE;
        this.mStatusDetails = new DefaultTransactionStatusDetails();
        this.mType = type;
        this.mInternalTypeOverride = TransactionType.UNKNOWN;
        mAutoCapture = true;
        mIdentifier = null;
        mCustomIdentifier = null;
        mCreatedTimestamp = 0;

        mDetails = new DefaultTransactionDetails();
        mReceiptDetails = new DefaultReceiptDetails();
        mProcessingDetails = new DefaultProcessingDetails();
        // Payment details are created by the factory for scheme UNKNOWN, and later updates are
        // merged into this object through mergeWithPaymentDetails rather than replacing it.
        mPaymentDetails = new DefaultPaymentDetailsFactory().createPaymentDetails(PaymentDetailsScheme.UNKNOWN);
        mRefundDetails = new DefaultRefundDetails();
        mClearingDetails = new DefaultClearingDetails();
        mCardDetails = new DefaultCardDetails();
        mShopperDetails = new DefaultShopperDetails();
        mDccDetails = new DefaultDccDetails();
        mGiftCardDetails = new DefaultGiftCardDetails();
        mEbtDetails = null;
        // Accessory details start with all four constructor arguments null; setAccessory replaces
        // this object with one built from the accessory's own details.
        mAccessoryDetails = new DefaultAccessoryDetails(null,null, null,null);
        // All three verification results start as UNKNOWN; a merge replaces the whole object
        // whenever the update carries one, rather than merging field by field.
        mTransactionVerificationResults = new DefaultTransactionVerificationResults(TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN);
        incrementalAuthorizationDetails = new DefaultIncrementalAuthorizationDetails();
        mError = null;

        mSdkUniqueIdentifier = Helper.createRandomUUID();
        mFlags = new TransactionFlags();
        mTransactionWorkflowType = TransactionWorkflowType.UNKNOWN;

        mMerchantDetails = new DefaultMerchantDetails();
        mTaxDetails = new DefaultTaxDetails();
        mInstallmentDetails = new DefaultInstallmentDetails();
        // Lodging through MDD details start null; their merge helpers adopt the incoming object by
        // reference while the field is still null and merge into it on later updates.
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
     * @param otherTransaction Transaction object containing data to merge into this one
     */
    public void mergeWithTransaction(BaseTransaction otherTransaction) {
        // shallow copy primitives if updated transaction has them
        mergeBasicFields(otherTransaction);
        // The passes run in this order because mergePaymentRelatedDetails reads
        // mSessionIdentifier, which mergeBasicFields may have just copied. The other transaction
        // must be a DefaultTransaction, since several steps cast it without a check and would
        // otherwise throw ClassCastException.
        mergePaymentRelatedDetails(otherTransaction);
        mergeReceiptsAndVerification(otherTransaction);
        mergeAdditionalDetails(otherTransaction);
    }

    /**
     * Copies each simple field only when the other transaction has a non-null value, so missing
     * values never erase known ones. The exceptions are mCaptured and mAutoCapture, which are
     * primitives and are always taken over.
     */
    private void mergeBasicFields(BaseTransaction otherTransaction) {
        if (((DefaultTransaction) otherTransaction).getConfigurationToken() != null) {
            mConfigurationToken = ((DefaultTransaction) otherTransaction).getConfigurationToken();
        }
        if (otherTransaction.getMode() != null) {
            mMode = otherTransaction.getMode();
        }
        if (otherTransaction.getSessionIdentifier() != null) {
            mSessionIdentifier = otherTransaction.getSessionIdentifier();
        }
        if (otherTransaction.getIdentifier() != null) {
            mIdentifier = otherTransaction.getIdentifier();
        }
        // A zero amount counts as missing: an incoming 0.00 leaves an existing 12.50 in place,
        // while 15.00 replaces it. compareTo ignores scale, so 0, 0.0 and 0.00 are all treated as
        // zero.
        if (otherTransaction.getAmount() != null &&
                otherTransaction.getAmount().compareTo(BigDecimal.ZERO) != 0) {
            mAmount = otherTransaction.getAmount();
        }
        if (otherTransaction.getGroupIdentifier() != null) {
            mGroupIdentifier = otherTransaction.getGroupIdentifier();
        }
        if (otherTransaction.getReferencedTransactionIdentifier() != null) {
            this.mReferencedTransactionIdentifier = otherTransaction.getReferencedTransactionIdentifier();
        }
        if (otherTransaction.getCurrency() != null) {
            mCurrency = otherTransaction.getCurrency();
        }
        // Only positive timestamps are copied, so an update without a creation time (0) keeps this
        // object's value and isTransactionLookedUp does not turn back to false.
        if (otherTransaction.getCreatedTimestamp() > 0) {
            this.mCreatedTimestamp = otherTransaction.getCreatedTimestamp();
        }

        // Copied even when false, so merging an update that is not captured resets a previously
        // captured flag.
        mCaptured = otherTransaction.isCaptured();

        if (otherTransaction.getStatus() != null) {
            mStatus = otherTransaction.getStatus();
        }
        if (otherTransaction.getType() != null) {
            this.mType = otherTransaction.getType();
        }
        this.mAutoCapture = ((DefaultTransaction) otherTransaction).isAutoCapture();

        if (otherTransaction.getCustomIdentifier() != null) {
            this.mCustomIdentifier = otherTransaction.getCustomIdentifier();
        }
        if(otherTransaction.getSubject() != null) {
            this.mSubject = otherTransaction.getSubject();
        }

        // Keeps the other transaction's previous-transaction reference itself, without creating a
        // new object.
        if (((DefaultTransaction) otherTransaction).getPreviousTransaction() != null) {
            this.mPreviousTransaction = ((DefaultTransaction) otherTransaction).getPreviousTransaction();
        }
    }

    /**
     * Merges each detail object in place through its own merge method, casting this object's field
     * to its Default implementation; each field must still hold that implementation when a merge
     * runs.
     */
    private void mergePaymentRelatedDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getPaymentDetails() != null) {
            ((DefaultPaymentDetails) mPaymentDetails).mergeWithPaymentDetails(otherTransaction.getPaymentDetails());
        }

        // The second argument tells the processing details whether a session identifier is known;
        // mergeBasicFields ran first, so an identifier that arrived with this same update already
        // counts.
        if (otherTransaction.getProcessingDetails() != null) {
            ((DefaultProcessingDetails) mProcessingDetails).mergeWithProcessingDetails(otherTransaction.getProcessingDetails(), mSessionIdentifier != null);
        }

        if (otherTransaction.getClearingDetails() != null) {
            ((DefaultClearingDetails) mClearingDetails).copyFrom(otherTransaction.getClearingDetails());
        }

        if (otherTransaction.getCardDetails() != null) {
            ((DefaultCardDetails) mCardDetails).mergeWithCardDetails(otherTransaction.getCardDetails());
        }

        if (otherTransaction.getShopperDetails() != null) {
            ((DefaultShopperDetails) mShopperDetails).mergeWithShopperDetails(otherTransaction.getShopperDetails());
        }

        if (otherTransaction.getDccDetails() != null) {
            ((DefaultDccDetails) mDccDetails).mergeWithDccDetails(otherTransaction.getDccDetails());
        }

        if (otherTransaction.getGiftCardDetails() != null) {
            ((DefaultGiftCardDetails) mGiftCardDetails).mergeWithGiftCardDetails(otherTransaction.getGiftCardDetails());
        }

        // EBT details start null, so the first incoming value is adopted by reference and shared
        // with the other transaction; later updates are merged into that shared object.
        if (otherTransaction.getEbtDetails() != null) {
            if (this.mEbtDetails == null) {
                this.mEbtDetails = otherTransaction.getEbtDetails();
            } else {
                ((DefaultEbtDetails) this.mEbtDetails).mergeWithEbtDetails(otherTransaction.getEbtDetails());
            }
        }

        if (otherTransaction.getRefundDetails() != null) {
            ((DefaultRefundDetails) mRefundDetails).mergeWithRefundDetails(otherTransaction.getRefundDetails());
        }

        if (otherTransaction.getDetails() != null) {
            ((DefaultTransactionDetails) mDetails).mergeWithTransactionDetails(otherTransaction.getDetails());
        }

        // Surcharge details go through a separate helper because the field can be null, unlike the
        // detail objects merged above.
        mergeSurchargeDetails(otherTransaction);
    }

    /**
     * Same adopt-or-merge rule as the EBT details: a null update changes nothing, the incoming
     * object is taken by reference when none is held, and otherwise it is merged in.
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
     * Receipt details, status details, accessory details and incremental authorisation details are
     * merged into existing objects, while the two receipts and the verification results are
     * replaced whole whenever the update carries them.
     */
    private void mergeReceiptsAndVerification(BaseTransaction otherTransaction) {
        if (((DefaultTransaction) otherTransaction).getReceiptDetails() != null) {
            ((DefaultReceiptDetails) mReceiptDetails).mergeWithReceiptDetails(((DefaultTransaction) otherTransaction).getReceiptDetails());
        }

        // mStatusDetails is used here without a null check, so it must not have been set to null
        // through setStatusDetails before a merge.
        if (otherTransaction.getStatusDetails() != null) {
            this.mStatusDetails.mergeWithStatusDetails(otherTransaction.getStatusDetails());
        }

        if (otherTransaction.getMerchantReceipt() != null) {
            mMerchantReceipt = otherTransaction.getMerchantReceipt();
        }

        if (otherTransaction.getCustomerReceipt() != null) {
            mCustomerReceipt = otherTransaction.getCustomerReceipt();
        }

        // Both sides are cast to DefaultAccessoryDetails, so accessory details passed to
        // setAccessoryDetails must be of that class for a merge to work.
        if (otherTransaction.getAccessoryDetails() != null) {
            ((DefaultAccessoryDetails) mAccessoryDetails).mergeWithAccessoryDetails((DefaultAccessoryDetails) otherTransaction.getAccessoryDetails());
        }

        if(otherTransaction.getVerificationResults() != null) {
            mTransactionVerificationResults = otherTransaction.getVerificationResults();
        }

        if(otherTransaction.getIncrementalAuthorizationDetails() != null) {
            ((DefaultIncrementalAuthorizationDetails) this.incrementalAuthorizationDetails).mergeWithIncrementalAuthorizationDetails(otherTransaction.getIncrementalAuthorizationDetails());
        }
    }

    /**
     * Merchant, tax and installment details exist from construction and are merged in place; the
     * seven industry-specific details go through helpers that apply the adopt-or-merge rule
     * because they may still be null.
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
     * The field is typed as the LodgingDetails interface, so this helper casts to
     * DefaultLodgingDetails before merging; the held object must be of that class when a second
     * lodging update arrives.
     */
    private void mergeLodgingDetails(BaseTransaction otherTransaction) {
        if (otherTransaction.getLodgingDetails() == null) {
            return;
        }

        if (this.mLodgingDetails == null) {
            this.mLodgingDetails = otherTransaction.getLodgingDetails();
        } else {
            ((DefaultLodgingDetails) this.mLodgingDetails).mergeWithLodgingDetails(otherTransaction.getLodgingDetails());
        }
    }

    /**
     * The airline through MDD helpers need no cast because their fields are declared with the
     * Default classes that carry the merge methods.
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
     * @return true if a Mastercard ICC transaction was answered with the "honor with identification" response code
     */
    public boolean isCustomerIdentificationRequired() {
        // Only chip (ICC) payments of the Mastercard scheme are checked; every other source or
        // scheme returns false without parsing any data.
        if (getPaymentDetails().getSource() != PaymentDetailsSource.ICC) {
            return false;
        } else if (getPaymentDetails().getScheme() != PaymentDetailsScheme.MASTERCARD) {
            return false;
        }

        // The wrapper takes the concrete DefaultPaymentDetails, so payment details passed to
        // setPaymentDetails must be of that class when this check runs.
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) getPaymentDetails());
        // Searches the ARPC data for the first primitive TLV with the authorisation response code
        // tag; a null result or a different tag falls through to false.
        PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, iccWrapper.getDataArpc());
        if (tlv != null && tlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
            TagAuthorisationResponseCode tagAuthorisationResponseCode = TagAuthorisationResponseCode.wrap(tlv);
            byte[] actualArc = tagAuthorisationResponseCode.getValue();

            String debug = "comparing: actualArc=" + EnDecodeHelper.fromHex(actualArc) + " with honorArc=" + EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE);
            // Both byte arrays are rendered as hex strings and compared as strings, which matches
            // them byte for byte; a response code with any other value or length gives false.
            return EnDecodeHelper.fromHex(actualArc).equals(EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE));
        }
        return false;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Nullable
    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    public void setType(TransactionType type) {
        mType = type;
    }

    @Override
    public TransactionMode getMode() {
        return mMode;
    }

    public void setMode(TransactionMode mode) {
        mMode = mode;
    }

    public TransactionType getInternalTypeOverride() {
        return mInternalTypeOverride;
    }

    @Override
    public boolean isCaptured() {
        return mCaptured;
    }

    @Override
    public TransactionDetails getDetails() {
        return mDetails;
    }

    @Override
    public PaymentDetails getPaymentDetails() {
        return mPaymentDetails;
    }

    @Override
    public RefundDetails getRefundDetails() {
        return mRefundDetails;
    }

    @Override
    public ClearingDetails getClearingDetails() {
        return mClearingDetails;
    }

    @Override
    public CardDetails getCardDetails() {
        return mCardDetails;
    }

    @Override
    public ShopperDetails getShopperDetails() {
        return mShopperDetails;
    }

    @Override
    public DccDetails getDccDetails() {
        return mDccDetails;
    }

    @Override
    public GiftCardDetails getGiftCardDetails() {
        return mGiftCardDetails;
    }

    @Override
    public EbtDetails getEbtDetails() {
        return mEbtDetails;
    }

    @Override
    public TransactionState getState() {
        return mState;
    }

    public void setState(TransactionState state) {
        // Sets the state without posting an event; propagateStateChange calls this and then
        // informs bus listeners.
        mState = state;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public DefaultTransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    @Override
    public MposError getError() {
        // When no error has been set, this builds a TRANSACTION_ERROR from the status details'
        // developer description on first access and caches it. Later changes to the status details
        // do not refresh it until setError replaces or clears it. It returns null only when both
        // the error and the status details are null.
        if (mError == null && mStatusDetails != null) {
            mError = new DefaultMposError(ErrorType.TRANSACTION_ERROR, mStatusDetails.getDeveloperDescription());
        }
        return mError;
    }

    public void setError(MposError error) {
        mError = error;
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String getGroupIdentifier() {
        return mGroupIdentifier;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    @Nullable
    @Override
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public ReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    @Override
    public DefaultSurchargeDetails getSurchargeDetails() {
        return mSurchargeDetails != null ? mSurchargeDetails : null;
    }

    public DefaultSurchargeDetails getDefaultSurchargeDetails() {
        return mSurchargeDetails;
    }

    @Override
    public ProcessingDetails getProcessingDetails() {
        return mProcessingDetails;
    }

    @Override
    public boolean canBeAborted() {
        // Abort is possible only while a workflow abort handle is set and that handle reports it
        // can abort; propagateStateChange sends this value with each state event.
        return getWorkflowAbort() != null && getWorkflowAbort().canBeAborted();
    }

    @Override
    public Receipt getMerchantReceipt() {
        return mMerchantReceipt;
    }

    @Override
    public Receipt getCustomerReceipt() {
        return mCustomerReceipt;
    }

    @Override
    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails() {
        return incrementalAuthorizationDetails;
    }

    public Provider getProvider() {
        return mProvider;
    }


    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.mCustomIdentifier = customIdentifier;
    }

    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        mAutoCapture = autoCapture;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.mGroupIdentifier = groupIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public void setCurrency(Currency mCurrency) {
        this.mCurrency = mCurrency;
    }

    public void setStatus(TransactionStatus newStatus) {
        mStatus = newStatus;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.mSessionIdentifier = sessionIdentifier;
    }

    public void setCaptured(boolean captured) {
        this.mCaptured = captured;
    }

    public void setDetails(TransactionDetails details) {
        this.mDetails = details;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this.mPaymentDetails = paymentDetails;
    }

    public void setProcessingDetails(ProcessingDetails processingDetails) {
        this.mProcessingDetails = processingDetails;
    }

    public void setRefundDetails(RefundDetails refundDetails) {
        this.mRefundDetails = refundDetails;
    }

    public void setClearingDetails(ClearingDetails clearingDetails) {
        this.mClearingDetails = clearingDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.mCardDetails = cardDetails;
    }

    public void setShopperDetails(ShopperDetails shopperDetails) {
        this.mShopperDetails = shopperDetails;
    }

    public void setDccDetails(DccDetails dccDetails) {
        this.mDccDetails = dccDetails;
    }

    /**
     * Accepts null; both surcharge checks then return false, and the next merge that carries
     * surcharge details adopts them by reference.
     */
    public void setSurchargeDetails(DefaultSurchargeDetails surchargeDetails) {
        this.mSurchargeDetails = surchargeDetails;
    }

    public void setGiftCardDetails(@NotNull GiftCardDetails giftCardDetails) {
        this.mGiftCardDetails = giftCardDetails;
    }

    public void setEbtDetails(EbtDetails ebtDetails) {
        this.mEbtDetails = ebtDetails;
    }

    /**
     * @param accessory payment accessory used for the transaction
     */
    public void setAccessory(AbstractPaymentAccessory accessory) {
        this.mAccessory = accessory;
        if (accessory != null) {
            // A null accessory clears mAccessory but keeps the previous accessory details;
            // otherwise mAccessoryDetails is replaced by a new DefaultAccessoryDetails built from
            // the accessory's details.
            this.mAccessoryDetails = new DefaultAccessoryDetails(accessory.getAccessoryDetails());
        }
    }

    /**
     * @param provider provider used for the transaction
     */
    public void setProvider(Provider provider) {
        this.mProvider = provider;
    }

    public void setReceiptDetails(ReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    public void setStatusDetails(DefaultTransactionStatusDetails stateDetails) {
        this.mStatusDetails = stateDetails;
    }

    /**
     * @param merchantReceipt receipt to present to the merchant
     */
    public void setMerchantReceipt(Receipt merchantReceipt) {
        this.mMerchantReceipt = merchantReceipt;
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

    /**
     * @param customerReceipt receipt to present to the customer
     */
    public void setCustomerReceipt(Receipt customerReceipt) {
        this.mCustomerReceipt = customerReceipt;
    }

    /**
     * @param type transaction type
     */
    public void setInternalTypeOverride(TransactionType type) {
        this.mInternalTypeOverride = type;
    }

    public void setCreatedTimestamp(long mCreatedTimestamp) {
        this.mCreatedTimestamp = mCreatedTimestamp;
    }

    public void setReferencedTransactionIdentifier(String mReferencedTransactionIdentifier) {
        this.mReferencedTransactionIdentifier = mReferencedTransactionIdentifier;
    }

    public boolean isUnableToGoOnline() {
        return mUnableToGoOnline;
    }

    public void setUnableToGoOnline(boolean unableToGoOnline) {
        this.mUnableToGoOnline = unableToGoOnline;
    }

    public void setAccessoryDetails(AccessoryDetails accessoryDetails) {
        this.mAccessoryDetails = accessoryDetails;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    public String getConfigurationToken() {
        return mConfigurationToken;
    }

    public void setConfigurationToken(String configurationToken) {
        this.mConfigurationToken = configurationToken;
    }

    public boolean isOverwriteTypeToRefund() {
        return overwriteTypeToRefund;
    }

    public void setOverwriteTypeToRefund(boolean overwriteTypeToRefund) {
        this.overwriteTypeToRefund = overwriteTypeToRefund;
    }

    public void setIncrementalAuthorizationDetails(IncrementalAuthorizationDetails incrementalAuthorizationDetails) {
        this.incrementalAuthorizationDetails = incrementalAuthorizationDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultTransaction)) return false;

        DefaultTransaction that = (DefaultTransaction) o;

        // Two transactions are equal when their identifiers are equal or both are null; all other
        // fields, including amount and status, are ignored. For example, two fresh transactions
        // that have no identifier yet compare equal.
        return !(mIdentifier != null ? !mIdentifier.equals(that.mIdentifier) : that.mIdentifier != null);

    }

    public AbstractPaymentAccessory getAccessory() {
        return mAccessory;
    }

    public Abortable2 getWorkflowAbort() {
        return mWorkflowAbort;
    }

    public void setWorkflowAbort(Abortable2 workflowAbort) {
        mWorkflowAbort = workflowAbort;
    }

    private TransactionFlags getFlags() {
        return mFlags;
    }

    public DefaultTransaction getPreviousTransaction() {
        return mPreviousTransaction;
    }

    public void setPreviousTransaction(DefaultTransaction previousTransaction) {
        this.mPreviousTransaction = previousTransaction;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        this.mWorkflowInteraction = workflowInteraction;
    }

    public void propagateStateChange(final TransactionState pTransactionState) {
        // Only a real change is applied and announced: calling with the current state does
        // nothing, so repeated calls with one state post a single event. The state is set before
        // posting, so the transaction already reports the new state when the event goes out.
        if (pTransactionState != this.getState()) {
            this.setState(pTransactionState);
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(this, pTransactionState, this.canBeAborted()));
        }
    }

    @Override
    public TransactionVerificationResults getVerificationResults() {
        return mTransactionVerificationResults;
    }

    public void setVerificationResults(TransactionVerificationResults mTransactionVerificationResults) {
        this.mTransactionVerificationResults = mTransactionVerificationResults;
    }

    public boolean isTransactionLookedUp() {
        // The constructor starts the timestamp at 0 and merges accept only positive values, so any
        // positive timestamp, from a merge or setCreatedTimestamp, makes this true.
        return mCreatedTimestamp > 0;
    }

    @Override
    public TimeZone getCreatedTimeZone() {
        // Neither the constructor nor a merge sets this, so it stays null until setCreatedTimeZone
        // is called.
        return createdTimeZone;
    }

    public void setCreatedTimeZone(TimeZone createdTimeZone) {
        this.createdTimeZone = createdTimeZone;
    }

    @Override
    public TippingParameters getTippingParameters() {
        // Not set by the constructor or by merges, so it stays null until setTippingParameters is
        // called.
        return tippingParameters;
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

    @Override
    public void setTippingParameters(TippingParameters tippingParameters) {
        this.tippingParameters = tippingParameters;
    }

    /**
     * @return Transaction, string representation
     */
    @Override
    public String toString() {
        // Nests the previous transaction's own toString, so the output grows with the length of
        // the previous-transaction chain; surcharge details, tipping parameters and the Interac
        // and language fields are not printed.
        return "DefaultTransaction{" +
                "mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mSubject='" + mSubject + '\'' +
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
                ", mMerchantDetails=" + mMerchantDetails +
                ", mTaxDetails=" + mTaxDetails +
                ", mInstallmentDetails=" + mInstallmentDetails +
                ", mLodgingDetails=" + mLodgingDetails +
                ", mAirlineDetails=" + mAirlineDetails +
                ", mAncillaryDetails=" + mAncillaryDetails +
                ", mAutoRentalDetails=" + mAutoRentalDetails +
                ", mBillingDetails=" + mBillingDetails +
                ", mShippingDetails=" + mShippingDetails +
                ", mMddDetails=" + mMddDetails +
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
                ", mEbtDetails=" + mEbtDetails +
                '}';
    }

    public TransactionWorkflowType getWorkflow() {
        // Starts as TransactionWorkflowType.UNKNOWN from the constructor and changes only through
        // setWorkflow; merges do not carry it over.
        return mTransactionWorkflowType;
    }

    public static TransactionWorkflowType getWorkflowOrNull(BaseTransaction transaction) {
        // Returns null for a null argument or for any BaseTransaction that is not a
        // DefaultTransaction, since instanceof is false in both cases.
        return transaction instanceof DefaultTransaction ? ((DefaultTransaction) transaction).getWorkflow() : null;
    }

    public void setWorkflow(TransactionWorkflowType mTransactionWorkflowType) {
        this.mTransactionWorkflowType = mTransactionWorkflowType;
    }

    public boolean isOnlineAuthorized() {
        // True for every approval type except OFFLINE, as read from the flags object.
        return getApprovalType() != TransactionFlags.ApprovalType.OFFLINE;
    }

    public void setApprovalType(TransactionFlags.ApprovalType authorizationType) {
        // Approval type and transaction generation live in the TransactionFlags object created in
        // the constructor; no setter replaces it, so these delegates always reach the same
        // non-null flags.
        getFlags().setApprovalType(authorizationType);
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

    /**
     * Read by isEbtBalanceInquiry; merges do not copy it, so it keeps whatever
     * setWorkflowConfiguration last stored.
     */
    public WorkflowConfiguration getWorkflowConfiguration() {
        return mWorkflowConfiguration;
    }

    public void setWorkflowConfiguration(WorkflowConfiguration workflowConfiguration) {
        this.mWorkflowConfiguration = workflowConfiguration;
    }

    public boolean isVerification() {
        // Calls equals on the constant, so a null type yields false instead of throwing.
        return TransactionType.VERIFICATION.equals(this.getType());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only mIdentifier, with 0 for a null identifier; the hash
        // changes whenever setIdentifier or a merge assigns a new identifier.
        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    @Nullable
    public InteracAccountType getInteracAccountType() {
        return mInteracAccountType;
    }

    public void setInteracAccountType(@Nullable InteracAccountType mInteracAccountType) {
        this.mInteracAccountType = mInteracAccountType;
    }

    @Nullable
    public Locale getSelectedLanguage() {
        return mSelectedLanguage;
    }

    public void setSelectedLanguage(@Nullable Locale mSelectedLanguage) {
        this.mSelectedLanguage = mSelectedLanguage;
    }

    public boolean isEbtBalanceInquiry() {
        // instanceof is false for a null configuration, so this returns false before the cast is
        // reached.
        return mWorkflowConfiguration instanceof EbtWorkflowConfiguration && ((EbtWorkflowConfiguration) mWorkflowConfiguration).isBalanceInquiry();
    }

    /**
     * Check if transaction is a non-surcharged payment.
     * @return true if payment is non-surcharge transaction
     */
    public boolean isNonSurchargeTransaction() {
        // Non-surcharged means surcharge details exist and their amount is null or zero. For
        // example, an amount of 0.00 returns true, while missing surcharge details return false.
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
        // Only a strictly positive surcharge amount counts, so 1.50 returns true; a negative
        // amount makes both this and isNonSurchargeTransaction false, as do null surcharge
        // details.
        if (mSurchargeDetails != null && mSurchargeDetails.getAmount() != null && mSurchargeDetails.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return false;
    }
}
