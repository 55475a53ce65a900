package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.processors.sydatra.services.response.dto.AdditionalCustomerVerification;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A collection of information about the card which was used to perform a transaction. Contains information such as the card brand,
 * the input source or the last (masked) digits of the card PAN.
 */
public class DefaultPaymentDetails implements PaymentDetails {

	/**
	 * Entries under these keys are removed from the map printed by toString.
	 */
	private static Set<String> blacklistedKeys = Collections.singleton("security_code_card_data_payment_details_wrapper");

	private PaymentDetailsScheme scheme;
	private PaymentDetailsSource source;

	private PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed;
	//data for wrappers
	private final Map<String, Object> mData;

	//transaction workflow Type
	private TransactionWorkflowType workflowType;

	//fallback scenario info
	private boolean fallback;
	private PaymentDetailsFallbackReason fallbackReason;

	//verification methods bypassed during the transaction
    private Set<BypassedVerificationMethod> bypassedVerificationMethods;

	//manual application selection mode
	private boolean manualApplicationSelection;

	private AdditionalCustomerVerification additionalCustomerVerification;

    private MotoType motoType = null;

	private boolean forceZeroCvmLimit;

	public DefaultPaymentDetails() {
		// A synchronized map; iterating over it or copying it must hold its lock, as
		// excludeSensitiveData does.
		mData = Collections.synchronizedMap(new HashMap<>());

		this.scheme = PaymentDetailsScheme.UNKNOWN;
		this.source = PaymentDetailsSource.UNKNOWN;
		this.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
		this.fallbackReason = PaymentDetailsFallbackReason.UNKNOWN;
		this.workflowType = TransactionWorkflowType.UNKNOWN;
		this.bypassedVerificationMethods = new HashSet<>();
		this.manualApplicationSelection = false;
		this.additionalCustomerVerification = null;
	}

	/**
	 * Unlike the public constructor, this leaves fallbackReason null rather than UNKNOWN.
	 */
	DefaultPaymentDetails(
			PaymentDetailsScheme scheme, PaymentDetailsSource source,
			PaymentDetailsCustomerVerificationDetailed verificationDetailed, TransactionWorkflowType workflowType,
			AdditionalCustomerVerification additionalCustomerVerification) {
		mData = Collections.synchronizedMap(new HashMap<>());
		this.scheme = scheme;
		this.source = source;
		this.customerVerificationDetailed = verificationDetailed;
		this.workflowType = workflowType;
		this.bypassedVerificationMethods = new HashSet<>();
		this.manualApplicationSelection = false;
		this.additionalCustomerVerification = additionalCustomerVerification;
	}

	/**
	 * Rules for the merge: source and scheme are taken only while still UNKNOWN, while workflow
	 * type and verification are replaced whenever the other side has them. Bypassed methods are
	 * added as a union. The branch below is then chosen from this object's fields after those
	 * updates, so source and workflow must be merged first. At most one wrapper merge runs, and
	 * alternative payment methods take precedence.
	 */
	public void mergeWithPaymentDetails(PaymentDetails otherDetails) {
		DefaultPaymentDetails details = (DefaultPaymentDetails) otherDetails;
		//source and scheme are only taken over while still unknown
		if(details.getSource() != null){
			if(this.source == PaymentDetailsSource.UNKNOWN){
				this.source = details.getSource();
			}
		}

		if(details.getScheme() != null){
			if(this.scheme == PaymentDetailsScheme.UNKNOWN){
				this.scheme = details.getScheme();
			}
		}
		if(details.getWorkflowType() != null){
			this.workflowType = details.getWorkflowType();
		}
		if(details.getCustomerVerificationDetailed() != null){
			this.customerVerificationDetailed = details.getCustomerVerificationDetailed();
		}
		// Signature data is merged only when the other details require a signature.
		if(details.requiresSignature()){
			PaymentDetailsSignatureWrapper thisDetailsSignatureWrapper = new PaymentDetailsSignatureWrapper(this);
			PaymentDetailsSignatureWrapper detailsSignatureWrapper = new PaymentDetailsSignatureWrapper(details);
			thisDetailsSignatureWrapper.mergeWithPaymentDetailsSignatureWrapper(detailsSignatureWrapper);
		}
		if(details.getAdditionalCustomerVerification() != null){
			setAdditionalCustomerVerification(details.getAdditionalCustomerVerification());
		}
		if(details.getBypassedVerificationMethods() != null){
			this.bypassedVerificationMethods.addAll(details.getBypassedVerificationMethods());
		}
		//merge other payment types too
		//alt pm
		if(isAlternativePaymentMethod()){
			PaymentDetailsAlternativePaymentMethodWrapper thisDetailsAlternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
			PaymentDetailsAlternativePaymentMethodWrapper detailsAlternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(details);
			thisDetailsAlternativePaymentMethodWrapper.mergeWithPaymentDetailsAlternativePaymentMethodWrapper(detailsAlternativePaymentMethodWrapper);
			//manual (moto)
		}else if(isMoto() || sourceHasManualData()){
			PaymentDetailsManualInputWrapper thisDetailsManualInputWrapper = new PaymentDetailsManualInputWrapper(this);
			PaymentDetailsManualInputWrapper detailsManualInputWrapper = new PaymentDetailsManualInputWrapper(details);
			thisDetailsManualInputWrapper.mergeWithPaymentsManualWrapper(detailsManualInputWrapper);
			//magstripe
		}else if(sourceHasMagstripeData()){
			PaymentDetailsMagstripeWrapper thisDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(this);
			PaymentDetailsMagstripeWrapper detailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(details);
			thisDetailsMagstripeWrapper.mergeWithPaymentDetailsMagstripeWrapper(detailsMagstripeWrapper);
		}
		//icc
		else if(sourceHasIccData()){
			PaymentDetailsIccWrapper thisPaymentDetailsIccWrapper = new PaymentDetailsIccWrapper(this);
			PaymentDetailsIccWrapper detailsIccMerge = new PaymentDetailsIccWrapper(details);
			thisPaymentDetailsIccWrapper.mergeWithPaymentDetailsICCWrapper(detailsIccMerge);
		}
	}
	/**
	 * @return Scheme (brand) of the card
	 */
	@Override
	public PaymentDetailsScheme getScheme() {
		return scheme;
	}

	@Override
	public PaymentDetailsSource getSource() {
		return source;
	}

	@Override
	public PaymentDetailsCustomerVerification getCustomerVerification() {
		if (customerVerificationDetailed != null) {
			return customerVerificationDetailed.getCustomerVerification();
		} else {
			return null;
		}
	}

	/**
	 * Get all bypassed verification methods during the transaction
	 * @return all bypassedVerificationMethods
	 */
	public Set<BypassedVerificationMethod> getBypassedVerificationMethods(){
		// Returns the live set, so changes made by callers alter this object.
		return bypassedVerificationMethods;
	}

    /**
     * Add bypassed verification methods during the transaction
     */
    public void addBypassedVerificationMethods(Collection<BypassedVerificationMethod> methods){
        bypassedVerificationMethods.addAll(methods);
    }

	/**
	 * @return The masked PAN of the card or null if not found
	 */
	public String getMaskedAccountNumber() {
		// Each source keeps its masked PAN in a different wrapper. Sources not listed here return
		// null.
		if (source == null) {
			return null;
		}
		switch (source) {
			case ICC: case NFC_ICC: case NFC_MAGSTRIPE:
				PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(this);
				if (iccWrapper.getIccInformation() == null) {
					return null;
				}
				return iccWrapper.getIccInformation().getMaskedAccountNumber();

			case MAGNETIC_STRIPE: case MAGNETIC_STRIPE_FALLBACK:
				PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(this);
				if (magstripeWrapper.getMagstripeInformation() == null) {
					return null;
				}
				return magstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
			case BARCODE: case QR_CODE:
				PaymentDetailsAlternativePaymentMethodWrapper alternativeWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
				return alternativeWrapper.getMaskedAccountNumber();

			case MANUAL:
				// For manual entry, the workflow decides which wrapper holds the masked PAN.
				switch (workflowType) {
					case MOTO:
					case GIFT_CARD:
					case EBT:
					case POS:
						//in this case the manual details are inside the wrapper
						PaymentDetailsManualInputWrapper paymentDetailsManualInputWrapper = new PaymentDetailsManualInputWrapper(this);
						return paymentDetailsManualInputWrapper.getMaskedAccountNumber();
					case ALTERNATIVE_PAYMENT_METHOD:
						PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
						return alternativePaymentMethodWrapper.getMaskedAccountNumber();
					default:
						return null;
				}

			default:
				return null;
		}
	}

    public MotoType getMotoType(){
        return motoType;
    }

    public void setMotoType(MotoType motoType){
        this.motoType = motoType;
    }

	/**
	 * Returns the live shared map that the wrappers read and write, not a copy.
	 */
	public Map<String, Object> getData() {
		return this.mData;
	}

	public boolean isFallback() {
		return fallback;
	}

	public void setFallback(boolean fallback) {
		this.fallback = fallback;
	}

	@Override
	public String toString() {
		Map<String, Object> data = excludeSensitiveData();
		return "DefaultPaymentDetails{" +
				"scheme=" + scheme +
				", source=" + source +
				", customerVerificationDetailed=" + customerVerificationDetailed +
				", mData=" + data +
				", workflowType=" + workflowType +
				", fallback=" + fallback +
				", fallbackReason=" + fallbackReason +
				", bypassedVerificationMethods=" + bypassedVerificationMethods +
				", manualApplicationSelection=" + manualApplicationSelection +
				", additionalCustomerVerification=" + additionalCustomerVerification +
				'}';
	}

	private Map<String, Object> excludeSensitiveData() {
		synchronized (mData) {
			Map<String, Object> object = new HashMap<>(mData);

			for (String key : blacklistedKeys) {
				object.remove(key);
			}
			return object;
		}
	}

	public void setSource(PaymentDetailsSource source) {
		this.source = source;
	}

	public void setScheme(PaymentDetailsScheme scheme) {
		this.scheme = scheme;
	}

	public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
		this.customerVerificationDetailed = customerVerificationDetailed;
	}

	/**
	 * @return PaymentDetailsCustomerVerificationDetailed object
	 */
	public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed(){
		return customerVerificationDetailed;
	}

	/**
	 * Unlike the merge, this overwrites source, scheme and detailed verification unconditionally,
	 * even with null. Fallback can be set here but is never cleared. Data entries are copied key
	 * by key, so keys found only in this map are kept.
	 */
	public void applyOtherPaymentDetails(DefaultPaymentDetails other) {
		this.source = other.getSource();
		this.scheme = other.getScheme();
		if (other.isFallback()) {
			this.fallback = true;
			this.fallbackReason = other.getFallbackReason();
		}
		final PaymentDetailsCustomerVerificationDetailed customerVerificationDetailedOld = other.getCustomerVerificationDetailed();
		this.customerVerificationDetailed = customerVerificationDetailedOld;

		final Map<String, Object> dataOld = other.getData();
		if (dataOld == null) {
			// Returning early on null data also skips copying forceZeroCvmLimit below.
			return;
		}
		final Map<String, Object> dataCopy;
		synchronized (dataOld) {
			dataCopy = new HashMap<>(dataOld);
		}
		this.mData.putAll(dataCopy);
		forceZeroCvmLimit = other.forceZeroCvmLimit;
	}

	/**
	 * get the fallback reason
	 * @return PaymentDetailsFallbackReason object
	 */
	public PaymentDetailsFallbackReason getFallbackReason(){
		return fallbackReason;
	}

	/**
	 * set the fallback reason
	 * @param mFallbackReason PaymentDetailsFallbackReason object
	 */
	public void setFallbackReason(PaymentDetailsFallbackReason mFallbackReason){
		this.fallbackReason = mFallbackReason;
	}

	//source and workflow helpers
	/**
	 * @return true if source is ICC, NFC_ICC or NFC_MAGSTRIPE
	 */
	public boolean sourceHasIccData(){
		return source == PaymentDetailsSource.ICC
				|| source == PaymentDetailsSource.NFC_ICC
				|| source == PaymentDetailsSource.NFC_MAGSTRIPE;
	}

	/**
	 * @return true if source is MAGNETIC_STRIPE or MAGNETIC_STRIPE_FALLBACK
	 */
	public boolean sourceHasMagstripeData(){
		return source == PaymentDetailsSource.MAGNETIC_STRIPE
				|| source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
	}

	/**
	 * @return true if source is MANUAL
	 */
	public boolean sourceHasManualData(){
		return source == PaymentDetailsSource.MANUAL;
	}

	/**
	 * @return true if workflow is a ALTERNATIVE_PAYMENT_METHOD transaction
	 */
	public boolean isAlternativePaymentMethod(){
		return workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD;
	}

	/**
	 * @return true if workflow is a MOTO transaction
	 */
	public boolean isMoto(){
		return workflowType == TransactionWorkflowType.MOTO;
	}
	/**
	 * @return true if workflow is a EBT transaction
	 */
	public boolean isEbt() {
		return workflowType == TransactionWorkflowType.EBT;
	}
	/**
	 * @return true if workflow is a GIFT_CARD transaction
	 */
	public boolean isGiftCard() {
		return workflowType == TransactionWorkflowType.GIFT_CARD;
	}

	/**
	 * @return true if source is NFC_X
	 */
	public boolean sourceIsNfc(){
		return source == PaymentDetailsSource.NFC_ICC
				|| source == PaymentDetailsSource.NFC_MAGSTRIPE;
	}

	//TRANSACTION WORKFLOW
	/**
	 * get transaction workflow type
	 * @return TransactionWorkflowType object
	 */
	public TransactionWorkflowType getWorkflowType(){
		return workflowType;
	}

	/**
	 * set transaction workflow type
	 * @param workflowType TransactionWorkflowType object
	 */
	public void setWorkflowType(TransactionWorkflowType workflowType){
		this.workflowType = workflowType;
	}

	/**
	 * get the mode selection for manual
	 * @return true (manual) or false (automatic)
	 */
	public boolean getManualApplicationSelection(){
		return manualApplicationSelection;
	}

	/**
	 * set the mode selection for manual
	 * @param manualApplicationSelection true (manual) or false (automatic)
	 */
	public void setManualApplicationSelection(boolean manualApplicationSelection){
		this.manualApplicationSelection = manualApplicationSelection;
	}

	/**
	 * check if signature required from customer verification detailed
	 * or from extra
	 * @return true or false
	 */
	public boolean requiresSignature(){
		// True when either the detailed verification demands a signature or the additional
		// verification is SIGNATURE.
		return (customerVerificationDetailed != null && customerVerificationDetailed.requiresSignature()
                || getAdditionalCustomerVerification() == AdditionalCustomerVerification.SIGNATURE);
	}

	/**
	 * get additional customer verification
	 * @return additional customer verification
	 */
	public AdditionalCustomerVerification getAdditionalCustomerVerification(){
		return additionalCustomerVerification;
	}

	/**
	 * set additional customer verification
	 * @param additionalCustomerVerification
	 */
	public void setAdditionalCustomerVerification(AdditionalCustomerVerification additionalCustomerVerification){
		this.additionalCustomerVerification = additionalCustomerVerification;
	}

	public void setForceZeroCvmLimit(boolean forceZeroCvmLimit){
		this.forceZeroCvmLimit = forceZeroCvmLimit;
	}

	public boolean getForceZeroCvmLimit() {
		return forceZeroCvmLimit;
	}
}
