/*
 * Base class for payment accessories that keeps the accessory's state, capabilities, idle text and
 * update information in protected fields and sends display work to a display module. None of the
 * module fields are assigned here, so a subclass must set them before the display methods or the
 * null branch of setIdleScreenText run. Idle-screen results from the module are adapted to the
 * simpler PaymentAccessoryDisplayActionListener. State changes go through setAccessoryState, and
 * propagateAccessoryState also posts an AccessoryStateChangedBusEvent on the shared bus. The
 * update checks are abstract, and several capability queries return fixed defaults that subclasses
 * can override.
 */
package io.mpos.shared.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {

    private static final String TAG = "AbstractPaymentAccessory";

    /**
     * Both sets start holding only NONE, so amountConfirmationRequired returns false until a
     * subclass replaces or changes mPaymentAccessoryRequirements.
     */
    protected EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.NONE);
    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE);
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy =  EncryptionKeyInjectionStrategy.NOT_SUPPORTED;

    /**
     * Stays UNKNOWN until setAccessoryState or propagateAccessoryState is called.
     */
    protected AccessoryState mState = AccessoryState.UNKNOWN;

    protected boolean mCardPresent = false;
    protected boolean mTypeProvidedByAccessory = false;
    /**
     * Has no initializer, so it is false until showIdleScreenTimerAfterCardRemoval sets it.
     */
    protected boolean mShowIdleScreenTimerAfterCardRemoval;
    protected Set<ConfigurationItem> mCurrentConfiguration;

    protected AccessoryCardEvent lastCardEvent;

    protected EncryptionDetails mEncryptionDetails = new EncryptionDetails();

    /**
     * None of the module fields are assigned in this class; the getters return null, and
     * displayText and displayIdleScreen throw a NullPointerException, until a subclass sets them.
     */
    protected AbstractCardProcessingModule cardProcessingModule;
    protected AbstractDisplayModule displayModule;
    protected AbstractInteractionModule interactionModule;
    protected AbstractSystemModule systemModule;
    protected AbstractStatusModule statusModule;
    protected AbstractSecurityModule securityModule;
    protected AbstractLogModule logModule;

    protected DefaultAccessoryUpdateRequirement mUpdateRequirement;
    /**
     * Null until setIdleScreenText is called.
     */
    protected String[] mIdleScreenText;

    protected WhitelistAccessory mWhitelistAccessory;

    /**
     * Private, unlike the other fields, so subclasses reach it only through getWorkflowInteraction
     * and setWorkflowInteraction.
     */
    private WorkflowInteraction mWorkflowInteraction;

    protected AbstractPaymentAccessory(CommunicationModule communicationModule, Locale locale) {
        super(communicationModule, locale);
    }

    protected AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        // Returns the field's own EnumSet, so changes a caller makes to it change this accessory's
        // reported features.
        return mPaymentAccessoryFeatures;
    }

    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    public EncryptionKeyInjectionStrategy getEncryptionKeyInjectionStrategy() {
        return mEncryptionKeyInjectionStrategy;
    }

    @Override
    public AccessoryState getState() {
        return mState;
    }

    @Override
    public void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        this.displayModule.displayText(text, listener);
    }

    @Override
    public void displayText(DisplayHtmlData text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Only text.getText() is forwarded, so any other content in the DisplayHtmlData is not
        // sent to the display module.
        this.displayModule.displayText(text.getText(), listener);
    }

    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Wraps the caller's listener in a DisplayIdleScreenListener, dropping the accessory and
        // origin arguments; the listener must not be null, or the first callback throws.
        this.displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                listener.success();
            }

            @Override
            public void failure(Accessory origin, MposError error) {
                listener.failure(error);
            }
        });
    }

    @Override
    public AbstractSystemModule getSystemModule() {
        return systemModule;
    }

    @Override
    public AbstractStatusModule getStatusModule() {
        return statusModule;
    }

    @Override
    public AbstractSecurityModule getSecurityModule() {
        return securityModule;
    }

    @Override
    public AbstractLogModule getLogModule() {
        return logModule;
    }

    @Override
    public AbstractDisplayModule getDisplayModule() {
        return displayModule;
    }

    @Override
    public AbstractCardProcessingModule getCardProcessingModule() {
        return cardProcessingModule;
    }

    @Override
    public AbstractInteractionModule getInteractionModule() {
        return interactionModule;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    @Override
    public boolean isTypeProvidedByAccessory() {
        return mTypeProvidedByAccessory;
    }

    @Override
    public void showIdleScreenTimerAfterCardRemoval(boolean timer) {
        mShowIdleScreenTimerAfterCardRemoval = timer;
    }

    /**
     * The state is stored before the event is posted, so subscribers that call getState on the
     * event's accessory see the new value; setAccessoryState on its own posts nothing.
     */
    public void propagateAccessoryState(AccessoryState state){
        setAccessoryState(state);
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this,state));
    }

    public void setAccessoryState(AccessoryState state){
        this.mState = state;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    public void setEncryptionDetails(final EncryptionDetails encryptionDetails) {
        this.mEncryptionDetails = encryptionDetails;
    }

    public void setLastCardEvent(final AccessoryCardEvent cardEvent) {
        this.lastCardEvent = cardEvent;
    }

    public abstract boolean configurationUpdateRequired(final WhitelistAccessory accessory);

    public abstract boolean softwareUpdateRequired(final WhitelistAccessory accessory);

    public abstract boolean firmwareUpdateRequired(final WhitelistAccessory accessory);

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return mUpdateRequirement;
    }

    /**
     * Builds a new set on each call that always holds FIRMWARE, SOFTWARE and CONFIGURATION, so
     * callers may change it without affecting later calls.
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE,AccessoryUpdateRequirementComponent.SOFTWARE,AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement req) {
        mUpdateRequirement = req;
    }

    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    @Override
    public void setWorkflowInteraction(WorkflowInteraction interaction) {
        this.mWorkflowInteraction = interaction;
    }

    @Override
    public void setType(AccessoryType type){
        mAccessoryType = type;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> items) {
        mCurrentConfiguration = items;
    }

    public boolean amountConfirmationRequired() {
        // With the default requirements {NONE} this is false; if a subclass adds
        // AMOUNT_CONFIRMATION it becomes true.
        return getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AMOUNT_CONFIRMATION);
    }

    @Override
    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }

    @Override
    public void setIdleScreenText(String[] strings) {
        // Passing null here yields the IDLE prompt, not IDLE_KEEP_ALIVE.
        setIdleScreenText(strings, false);
    }

    /**
     * A non-null array, even an empty one, is stored as given; only null falls back to a localized
     * prompt. Example: null with keepAliveTextFallback true looks up IDLE_KEEP_ALIVE, and with
     * false looks up IDLE. The fallback reads the display module's line width, so displayModule
     * must be set first.
     */
    public void setIdleScreenText(String[] strings, boolean keepAliveTextFallback) {
        if (strings != null) {
            mIdleScreenText = strings;
        } else {
            LocalizationPrompt key = (keepAliveTextFallback ? LocalizationPrompt.IDLE_KEEP_ALIVE : LocalizationPrompt.IDLE);
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(key).locale(getLocale()).lineWidth(getDisplayModule().getLineWidth()).build();
            mIdleScreenText = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
        }
    }

    @Override
    public AccessoryCardEvent getLastCardEvent() {
        return lastCardEvent;
    }

    @Override
    public AccessoryParameters getAccessoryParameters() {
        // Delegates to the communication module given at construction; nothing is cached here.
        return this.mCommunicationModule.getAccessoryParameters();
    }

    @Override
    public WhitelistAccessory getWhitelistAccessory() {
        return mWhitelistAccessory;
    }

    @Override
    public void setWhitelistAccessory(WhitelistAccessory whitelistAccessory) {
        mWhitelistAccessory = whitelistAccessory;
    }

    public void resetGlobalStateBeforeTransaction() {
        // No-op by default; subclasses may override
    }

    @Override
    public boolean isLanguageSwitchSupported(Locale language) {
        // The base class answers false for every locale.
        return false;
    }

    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Returns an immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Factory that creates a concrete accessory bound to a given communication module.
     */
    public interface Builder {
        AbstractPaymentAccessory build(CommunicationModule communicationModule);
    }


}
