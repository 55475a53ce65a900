package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Payment accessory provides access to accessory components.
 */
public interface PaymentAccessory extends Accessory {

    /**
     * Returns possible features of this accessory
     */
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures();


    /**
     * Returns current state of the accessory
     */
    @Deprecated AccessoryState getState();

    /**
     * Displays the given text on accessory's display
     */
    public void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    /**
     * Displays the given html on accessory's display
     */
    public void displayText(DisplayHtmlData html, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    /**
     * Displays an idle screen on accessory's display.
     */
    @Deprecated public void displayIdleScreen(PaymentAccessoryDisplayActionListener listener);

    /**
     * Returns accessory's system module
     */
    public AbstractSystemModule getSystemModule();

    /**
     * Returns accessory's status module
     */
    public AbstractStatusModule getStatusModule();

    /**
     * Returns accessory's security module
     */
    public AbstractSecurityModule getSecurityModule();

    /**
     * Returns accessory's log module
     */
    public AbstractLogModule getLogModule();

    /**
     * Returns accessory's display module
     */
    public AbstractDisplayModule getDisplayModule();

    /**
     * Returns accessory's card processing module
     */
    public AbstractCardProcessingModule getCardProcessingModule();

    /**
     * Returns accessory's interaction module
     */
    public AbstractInteractionModule getInteractionModule();

    /**
     * Indicates if there is a card inserted in the accessory
     */
    boolean isCardPresent();

    boolean isTypeProvidedByAccessory();

    /**
     * Turns the idle screen timer that runs after card removal on or off.
     */
    void showIdleScreenTimerAfterCardRemoval(boolean show);

    void resetModules();

    /**
     * @return the workflowInteraction
     */
    WorkflowInteraction getWorkflowInteraction();

    /**
     * @param workflowInteraction the workflowInteraction to set
     */
    void setWorkflowInteraction(WorkflowInteraction workflowInteraction);

    //call this function in order to set the right type explicitly
    void setType(AccessoryType type);

    /**
     * Paired with getWhitelistAccessory, which returns the value set here.
     */
    void setWhitelistAccessory(WhitelistAccessory whitelistAccessory);

    WhitelistAccessory getWhitelistAccessory();

    /**
     * Tells whether this accessory can switch its language to the given locale.
     */
    boolean isLanguageSwitchSupported(Locale locale);

    /**
     * Each entry is a raw byte array. The list holds the strong customer authentication ARCs that
     * this accessory supports natively.
     */
    List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs();
}
