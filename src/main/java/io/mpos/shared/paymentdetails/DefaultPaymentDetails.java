/*
 * Collects what is known about one card payment: scheme, entry source, customer verification,
 * workflow type, fallback state and bypassed verification methods, plus a synchronized key/value
 * map. It combines partial results from separate steps. mergeWithPaymentDetails fills gaps and
 * unions sets, then hands source-specific merging to at most one wrapper, chosen from the merged
 * source and workflow type. applyOtherPaymentDetails instead overwrites most core fields. The same
 * source and workflow checks decide which wrapper getMaskedAccountNumber reads, and toString
 * prints a copy of the map with the keys in blacklistedKeys removed.
 */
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

public class DefaultPaymentDetails implements PaymentDetails {

    private PaymentDetailsScheme scheme;
    private PaymentDetailsSource source;
    private PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed;
    private TransactionWorkflowType workflowType;
    private boolean fallback;
    private PaymentDetailsFallbackReason fallbackReason;
    private Set<BypassedVerificationMethod> bypassedVerificationMethods;
    private MotoType mMotoType = null;
    private boolean manualApplicationSelection;
    private AdditionalCustomerVerification additionalCustomerVerification;
    /**
     * Wrapped with Collections.synchronizedMap, so single calls are locked, but iterating or
     * copying it needs a synchronized block on the map itself, as excludeSensitiveData and
     * applyOtherPaymentDetails do.
     */
    private final Map<String, Object> mData = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Besides its setter, only applyOtherPaymentDetails changes it; mergeWithPaymentDetails leaves
     * it alone, and it starts as false.
     */
    private boolean forceZeroCvmLimit;

    /**
     * Each enum field starts at its UNKNOWN value, so mergeWithPaymentDetails can recognise source
     * and scheme as not yet known and take them from the other object.
     */
    public DefaultPaymentDetails() {
        scheme = PaymentDetailsScheme.UNKNOWN;
        source = PaymentDetailsSource.UNKNOWN;
        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        fallbackReason = PaymentDetailsFallbackReason.UNKNOWN;
        workflowType = TransactionWorkflowType.UNKNOWN;
        bypassedVerificationMethods = new HashSet<BypassedVerificationMethod>();
        manualApplicationSelection = false;
        additionalCustomerVerification = null;
    }

    /**
     * Unlike the no-argument constructor, this leaves fallbackReason null and stores the given
     * values as passed, null included. When this object is the merge source,
     * mergeWithPaymentDetails treats such nulls as having no value.
     */
    DefaultPaymentDetails(PaymentDetailsScheme scheme, PaymentDetailsSource source, PaymentDetailsCustomerVerificationDetailed customerVerification, TransactionWorkflowType workflowType, AdditionalCustomerVerification additionalCustomerVerification) {
        this.scheme = scheme;
        this.source = source;
        this.customerVerificationDetailed = customerVerification;
        this.workflowType = workflowType;
        this.bypassedVerificationMethods = new HashSet<BypassedVerificationMethod>();
        this.manualApplicationSelection = false;
        this.additionalCustomerVerification = additionalCustomerVerification;
    }


    /**
     * Workflow type, detailed verification and additional verification are overwritten whenever
     * the other object has a non-null value, and bypassed methods are added to this set. The
     * argument must be a DefaultPaymentDetails, or the cast throws ClassCastException.
     */
    public void mergeWithPaymentDetails(PaymentDetails paymentDetails){
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetails;

        // Source and scheme are only taken over while still unknown
        if (defaultPaymentDetails.getSource() != null && this.source == PaymentDetailsSource.UNKNOWN) {
            this.source = defaultPaymentDetails.getSource();
        }
        if (defaultPaymentDetails.getScheme() != null && this.scheme == PaymentDetailsScheme.UNKNOWN) {
            this.scheme = defaultPaymentDetails.getScheme();
        }
        if(defaultPaymentDetails.getWorkflowType()!=null) {
            this.workflowType = defaultPaymentDetails.getWorkflowType();
        }
        if(defaultPaymentDetails.getCustomerVerificationDetailed()!=null) {
            this.customerVerificationDetailed = defaultPaymentDetails.getCustomerVerificationDetailed();
        }
        // Signature data is merged only when the other object needs a signature, judged by its
        // detailed verification or its additional verification.
        if (defaultPaymentDetails.requiresSignature()) {
            new PaymentDetailsSignatureWrapper(this).mergeWithPaymentDetailsSignatureWrapper(new PaymentDetailsSignatureWrapper(defaultPaymentDetails));
        }
        if(defaultPaymentDetails.getAdditionalCustomerVerification()!=null){
            this.setAdditionalCustomerVerification(defaultPaymentDetails.getAdditionalCustomerVerification());
        }
        if(defaultPaymentDetails.getBypassedVerificationMethods()!=null) {
            this.bypassedVerificationMethods.addAll(defaultPaymentDetails.getBypassedVerificationMethods());
        }
        // The branch is chosen from this object's fields after the updates above, so the order of
        // steps matters. With this source UNKNOWN and the other's MAGNETIC_STRIPE under a POS
        // workflow, source becomes MAGNETIC_STRIPE and only the magstripe branch runs. At most one
        // wrapper merge happens, and the alternative-payment and MOTO workflow checks are tested
        // before any source check.
        if(isAlternativePaymentMethod()){
            new PaymentDetailsAlternativePaymentMethodWrapper(this).mergeWithPaymentDetailsAlternativePaymentMethodWrapper(new PaymentDetailsAlternativePaymentMethodWrapper(defaultPaymentDetails));
        }else if(isMoto()||sourceHasManualData()){
            new PaymentDetailsManualInputWrapper(this).mergeWithPaymentsManualWrapper(new PaymentDetailsManualInputWrapper(defaultPaymentDetails));
        }else if(sourceHasMagstripeData()){
            new PaymentDetailsMagstripeWrapper(this).mergeWithPaymentDetailsMagstripeWrapper(new PaymentDetailsMagstripeWrapper(defaultPaymentDetails));
        }else if(sourceHasIccData()){
            new PaymentDetailsIccWrapper(this).mergeWithPaymentDetailsICCWrapper(new PaymentDetailsIccWrapper(defaultPaymentDetails));
        }
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return this.scheme;
    }

    @Override
    public PaymentDetailsSource getSource() {
        return this.source;
    }

    /**
     * Reduces the detailed verification to its general form; returns null when no detailed value
     * is set.
     */
    @Override
    public PaymentDetailsCustomerVerification getCustomerVerification() {
        if(this.customerVerificationDetailed!=null) {
            return this.customerVerificationDetailed.getCustomerVerification();
        }
        return null;
    }

    /**
     * Returns the live set, so changes made through it alter this object.
     */
    public Set<BypassedVerificationMethod> getBypassedVerificationMethods(){
        return bypassedVerificationMethods;
    }

    /**
     * Adds to the existing set and never replaces it; duplicates collapse because it is a HashSet.
     */
    public void addBypassedVerificationMethods(Collection<BypassedVerificationMethod> verificationMethods){
        bypassedVerificationMethods.addAll(verificationMethods);
    }

    /**
     * Picks the wrapper from the entry source. Chip and both contactless sources read the ICC
     * information, and the two magnetic stripe sources read the magstripe information; either
     * returns null when that information is absent. A null source, or one not listed, returns
     * null.
     */
    @Override
    public String getMaskedAccountNumber() {
        if(this.source==null) {
            return null;
        }

        switch (this.source) {
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                PaymentDetailsIccWrapper detailsIccWrapper = new PaymentDetailsIccWrapper(this);
                if(detailsIccWrapper.getIccInformation() == null) return null;
                else return detailsIccWrapper.getIccInformation().getMaskedAccountNumber();

            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(this);
                if(paymentDetailsMagstripeWrapper.getMagstripeInformation() == null) return null;
                else return paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();

            // For manually entered data the workflow decides: POS, MOTO and gift card use the
            // manual input wrapper, alternative payment methods use their own wrapper, and any
            // other workflow yields null.
            case MANUAL:
                switch(workflowType){
                    case POS:
                    case MOTO:
                    case GIFT_CARD:
                        return new PaymentDetailsManualInputWrapper(this).getMaskedAccountNumber();
                    case ALTERNATIVE_PAYMENT_METHOD:
                        return new PaymentDetailsAlternativePaymentMethodWrapper(this).getMaskedAccountNumber();
                    default:
                        return null;
                }
            // Barcode and QR code sources always use the alternative payment method wrapper,
            // whatever the workflow type.
            case BARCODE:
            case QR_CODE:
                return new PaymentDetailsAlternativePaymentMethodWrapper(this).getMaskedAccountNumber();
            default:
                return null;
        }
    }

    public MotoType getMotoType() {
        return mMotoType;
    }

    public void setMotoType(MotoType motoType) {
        mMotoType = motoType;
    }

    public Map<String,Object> getData() {
        return this.mData;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    /**
     * Prints the filtered copy of mData rather than mData itself; motoType and forceZeroCvmLimit
     * are left out.
     */
    @Override
    public String toString() {
        Map<String, Object> map = excludeSensitiveData();

        return "DefaultPaymentDetails{" +
                "scheme=" + scheme +
                ", source=" + source +
                ", customerVerificationDetailed=" + customerVerificationDetailed +
                ", mData=" + map +
                ", workflowType=" + workflowType +
                ", fallback=" + fallback +
                ", fallbackReason=" + fallbackReason +
                ", bypassedVerificationMethods=" + bypassedVerificationMethods +
                ", manualApplicationSelection=" + manualApplicationSelection +
                ", additionalCustomerVerification=" + additionalCustomerVerification +
                "}";
    }

    /**
     * Keys removed from the data map before toString prints it.
     */
    private static Set<String> blacklistedKeys = Collections.singleton("security_code_card_data_payment_details_wrapper");

    /**
     * Copies the map under its lock, because the HashMap copy constructor iterates it, then
     * removes the listed keys from the copy only, leaving mData unchanged.
     */
    private Map<String, Object> excludeSensitiveData() {
        Map<String, Object> map;
        synchronized (mData) {
            map = new HashMap<String, Object>(mData);
            for (String s : blacklistedKeys) {
                map.remove(s);
            }
        }
        return map;
    }

    public void setSource(PaymentDetailsSource source){
        this.source = source;
    }

    public void setScheme(PaymentDetailsScheme scheme){
        this.scheme = scheme;
    }

    public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed() {
        return customerVerificationDetailed;
    }

    public void setCustomerVerificationDetailed(
            PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
        this.customerVerificationDetailed = customerVerificationDetailed;
    }

    /**
     * Overwrites source, scheme and detailed verification even when the other's values are UNKNOWN
     * or null. Fallback can only be switched on here, together with its reason; if the other
     * object is not a fallback, this object's flag and reason stay as they were.
     */
    public void applyOtherPaymentDetails(DefaultPaymentDetails other) {
        this.source = other.getSource();
        this.scheme = other.getScheme();
        if (other.isFallback()) {
            this.fallback = true;
            this.fallbackReason = other.getFallbackReason();
        }
        this.customerVerificationDetailed = other.getCustomerVerificationDetailed();
        Map<String, Object> otherData = other.getData();
        // When the other map is null the method returns here, so forceZeroCvmLimit keeps its
        // current value.
        if (otherData == null) {
            return;
        }
        Map<String, Object> dataCopy;
        // Copies under the other map's lock so the copy cannot overlap that map's writers. putAll
        // then replaces equal keys in this map and keeps keys that only exist here.
        synchronized (otherData) {
            dataCopy = new HashMap<String, Object>(otherData);
        }
        this.mData.putAll(dataCopy);
        this.forceZeroCvmLimit = other.forceZeroCvmLimit;
    }

    public PaymentDetailsFallbackReason getFallbackReason() {
        return fallbackReason;
    }

    public void setFallbackReason(PaymentDetailsFallbackReason mFallbackReason) {
        this.fallbackReason = mFallbackReason;
    }

    /**
     * NFC_MAGSTRIPE counts as ICC data, matching the grouping in getMaskedAccountNumber.
     */
    public boolean sourceHasIccData(){
        return this.source==PaymentDetailsSource.ICC || this.source == PaymentDetailsSource.NFC_ICC || this.source == PaymentDetailsSource.NFC_MAGSTRIPE;
    }

    public boolean sourceHasMagstripeData(){
        return this.source==PaymentDetailsSource.MAGNETIC_STRIPE || this.source==PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
    }

    public boolean sourceHasManualData(){
        return this.source == PaymentDetailsSource.MANUAL;
    }

    /**
     * Depends only on workflow type, not on source, and is tested before the source-based checks
     * in mergeWithPaymentDetails.
     */
    public boolean isAlternativePaymentMethod(){
        return this.workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD;
    }

    public boolean isMoto(){
        return this.workflowType == TransactionWorkflowType.MOTO;
    }

    public boolean isGiftCard(){
        return this.workflowType == TransactionWorkflowType.GIFT_CARD;
    }

    public boolean sourceIsNfc(){
        return this.source == PaymentDetailsSource.NFC_ICC || this.source == PaymentDetailsSource.NFC_MAGSTRIPE;
    }

    public TransactionWorkflowType getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(TransactionWorkflowType workflowType) {
        this.workflowType = workflowType;
    }

    public boolean getManualApplicationSelection(){
        return this.manualApplicationSelection;
    }

    public void setManualApplicationSelection(boolean manualApplicationSelection){
        this.manualApplicationSelection = manualApplicationSelection;
    }

    /**
     * True when the detailed verification asks for a signature or the additional verification is
     * SIGNATURE; a null detailed value just skips the first check.
     */
    public boolean requiresSignature() {
        return (customerVerificationDetailed != null && customerVerificationDetailed.requiresSignature()) ||
                getAdditionalCustomerVerification() == AdditionalCustomerVerification.SIGNATURE;
    }

    public AdditionalCustomerVerification getAdditionalCustomerVerification(){
        return this.additionalCustomerVerification;
    }

    public void setAdditionalCustomerVerification(AdditionalCustomerVerification additionalCustomerVerification){
        this.additionalCustomerVerification = additionalCustomerVerification;
    }

    public void setForceZeroCvmLimit(boolean forceZeroCvmLimit) {
        this.forceZeroCvmLimit = forceZeroCvmLimit;
    }

    public boolean getForceZeroCvmLimit() {
        return forceZeroCvmLimit;
    }
}
