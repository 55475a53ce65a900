/*
 * Base class for payment accessories that keeps the state they share: features, requirements,
 * key-injection strategy, accessory state, card presence, idle-screen text, update requirement,
 * whitelist entry and the functional modules. Most interface methods return these fields or
 * forward to the display module. A concrete subclass must assign the module fields before display
 * calls or idle-screen defaults are used, or those calls throw NullPointerException.
 * propagateAccessoryState stores a state and then posts it on the shared event bus, whereas
 * setAccessoryState only stores it. Subclasses decide which updates are needed by implementing the
 * three abstract whitelist checks.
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

public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory{

    private static final String TAG = AbstractPaymentAccessory.class.getSimpleName();

    /**
     * Starts as the one-element set holding NONE, not an empty set; the getter hands out this same
     * set, so a caller that changes it changes the accessory's features.
     */
    protected EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.NONE);
    /**
     * amountConfirmationRequired tests this set, through its getter, for AMOUNT_CONFIRMATION.
     */
    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE);
    /**
     * Stays NOT_SUPPORTED unless a subclass assigns another strategy.
     */
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.NOT_SUPPORTED;

    /**
     * Stays UNKNOWN until setAccessoryState or propagateAccessoryState is called.
     */
    protected AccessoryState mState = AccessoryState.UNKNOWN;
    /**
     * Null until setLastCardEvent is called; getLastCardEvent returns whatever was stored last.
     */
    protected AccessoryCardEvent lastCardEvent;

    /**
     * Created eagerly, so getEncryptionDetails never returns null unless null is passed to the
     * setter.
     */
    protected EncryptionDetails mEncryptionDetails = new EncryptionDetails();

    /**
     * The module fields stay null until a subclass assigns them; displayText, displayIdleScreen
     * and setIdleScreenText with null text dereference displayModule.
     */
    protected AbstractSystemModule systemModule;
    protected AbstractStatusModule statusModule;
    protected AbstractSecurityModule securityModule;
    protected AbstractLogModule logModule;
    protected AbstractDisplayModule displayModule;
    protected AbstractCardProcessingModule cardProcessingModule;
    protected AbstractInteractionModule interactionModule;
    protected DefaultAccessoryUpdateRequirement mUpdateRequirement;

    /**
     * Only read in this class; subclasses are expected to keep it current.
     */
    protected boolean mCardPresent = false;
    protected boolean mTypeProvidedByAccessory = false;

    private WorkflowInteraction mWorkflowInteraction;
    /**
     * Written by showIdleScreenTimerAfterCardRemoval but not read in this class.
     */
    protected boolean mShowIdleScreenTimerAfterCardRemoval;

    protected Set<ConfigurationItem> mCurrentConfiguration;

    /**
     * Null until setIdleScreenText is called.
     */
    protected String[] mIdleScreenText;

    protected WhitelistAccessory mWhitelistAccessory;

    /**
     * The locale goes to the superclass, and setIdleScreenText later reads it back through
     * getLocale when it builds the default idle text.
     */
    protected AbstractPaymentAccessory(CommunicationModule communicationModule, Locale locale) {
        super(communicationModule, locale);
    }

    protected AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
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
        displayModule.displayText(text, listener);
    }

    @Override
    public void displayText(DisplayHtmlData text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Only getText() is forwarded, so any other content of the DisplayHtmlData is not used by
        // this method.
        displayModule.displayText(text.getText(), listener);
    }

    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Adapts the module's listener to the accessory-level one and drops the source accessory;
        // the given listener is called without a null check, so it must not be null.
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory source) {
                listener.success();
            }

            @Override
            public void failure(Accessory source, MposError mposError) {
                listener.failure(mposError);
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
    public void showIdleScreenTimerAfterCardRemoval(boolean show) {
        mShowIdleScreenTimerAfterCardRemoval = show;
    }

    /**
     * The state is stored before the event is posted, so bus subscribers that call getState()
     * while handling the event already see the new value.
     */
    public void propagateAccessoryState(AccessoryState state) {
        setAccessoryState(state);
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this, state));

    }

    /**
     * Stores the state without posting any bus event; use propagateAccessoryState when subscribers
     * must learn of the change.
     */
    public void setAccessoryState(AccessoryState state) {
        mState = state;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        mEncryptionDetails = encryptionDetails;
    }

    public void setLastCardEvent(AccessoryCardEvent lastCardEvent) {
        this.lastCardEvent = lastCardEvent;
    }

    public abstract boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory);
    public abstract boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory);
    public abstract boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return mUpdateRequirement;
    }

    /**
     * Builds a new set with all three components on every call, so callers may change it without
     * affecting later calls.
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE, AccessoryUpdateRequirementComponent.SOFTWARE, AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement updateRequirement) {
        this.mUpdateRequirement = updateRequirement;
    }

    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    @Override
    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        this.mWorkflowInteraction = workflowInteraction;
    }

    @Override
    public void setType(AccessoryType accessoryType) {
        mAccessoryType = accessoryType;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> configuration) {
        mCurrentConfiguration = configuration;
    }

    /**
     * Empty hook that subclasses may override to clear per-transaction state.
     */
    public void resetGlobalStateBeforeTransaction() {

    }

    /**
     * Goes through the getter, so a subclass that overrides getPaymentAccessoryRequirements also
     * changes this result.
     */
    public boolean amountConfirmationRequired() {
        return getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AMOUNT_CONFIRMATION);
    }

    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }


    /**
     * Same as passing keepAlive false, so a null text falls back to the IDLE prompt.
     */
    public void setIdleScreenText(String[] text) {
        setIdleScreenText(text, false);
    }

    /**
     * Non-null text is stored as given. For null, a centered localized array is built from
     * IDLE_KEEP_ALIVE when keepAlive is true, otherwise from IDLE, using the accessory locale and
     * the display module's line width. For example, setIdleScreenText(null, true) stores the
     * centered keep-alive prompt, which needs displayModule to be set.
     */
    public void setIdleScreenText(String[] text, boolean keepAlive){

        if (text != null) {
            mIdleScreenText = text;
        } else {
            LocalizationPrompt prompt = keepAlive ? LocalizationPrompt.IDLE_KEEP_ALIVE : LocalizationPrompt.IDLE;
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt)
                    .locale(this.getLocale())
                    .lineWidth(getDisplayModule().getLineWidth())
                    .build();
            mIdleScreenText = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
        }
    }

    public AccessoryCardEvent getLastCardEvent() {
        return lastCardEvent;
    }

    @Override
    public boolean isLanguageSwitchSupported(Locale language) {
        return false;
    }
    
    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Defaults to an empty, immutable list.
        return Collections.emptyList();
    }

    @Override
    public AccessoryParameters getAccessoryParameters() {
        // Read from the communication module held by the superclass, not stored in this class.
        return mCommunicationModule.getAccessoryParameters();
    }

    @Override
    public WhitelistAccessory getWhitelistAccessory() {
        return mWhitelistAccessory;
    }

    @Override
    public void setWhitelistAccessory(WhitelistAccessory whitelistAccessory) {
        this.mWhitelistAccessory = whitelistAccessory;
    }

    /**
     * Factory that creates a concrete accessory around a given communication module.
     */
    public interface Builder {
        AbstractPaymentAccessory build(CommunicationModule communicationModule);
    }
}
