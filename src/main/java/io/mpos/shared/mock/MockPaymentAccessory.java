/*
 * Simulates a payment accessory whose behaviour is set by a shared MockConfiguration. The
 * constructor builds the mock modules and accessory components once, handing most of them the same
 * configuration and delay objects. Feature, update, encryption and component queries read the
 * configuration on every call, so changing it later changes what they return. Display calls pass
 * through to the base class unless the configuration says the accessory hangs, and then notify an
 * optional mock listener. Connecting and disconnecting are handed to the communication module,
 * with this accessory registered as its delegate.
 */
package io.mpos.shared.mock;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.core.common.obfuscated.MockBarcodeScanner;
import io.mpos.core.common.obfuscated.MockCardComponent;
import io.mpos.core.common.obfuscated.MockInteractionComponent;
import io.mpos.core.common.obfuscated.MotoComponentWrapper;
import io.mpos.core.common.obfuscated.MockPrinterComponent;
import io.mpos.core.common.obfuscated.MockTippingComponent;
import io.mpos.core.common.obfuscated.MockCardProcessingModule;
import io.mpos.core.common.obfuscated.MockNotificationDisplayModule;
import io.mpos.core.common.obfuscated.MockInteractionModule;
import io.mpos.core.common.obfuscated.MockLogModule;
import io.mpos.core.common.obfuscated.MockSecurityModule;
import io.mpos.core.common.obfuscated.MockStatusModule;
import io.mpos.core.common.obfuscated.MockSystemModule;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

/**
 * Simulated payment accessory. Its modules, components, features and update or encryption state
 * are all driven by MockConfiguration.
 */
public class MockPaymentAccessory extends AbstractPaymentAccessory implements CommunicationDelegate {
    private static final String TAG = "MockPaymentAccessory";

    /**
     * Shared with the modules and components built in the constructor and read again by several
     * methods at call time, so it is the single control point for this mock's behaviour.
     */
    private final MockConfiguration mockConfiguration;

    /**
     * Each component is created once, so getAccessoryComponent hands out the same instance for a
     * given type on every call.
     */
    private final MockPrinterComponent mockPrinterAccessoryComponent;
    private final MockTippingComponent mockTippingAccessoryComponent;
    private final MockInteractionComponent mockInteractionComponent;
    private final MotoComponentWrapper mockMotoComponent;
    private final MockCardComponent mockCardComponent;
    private final MockBarcodeScanner barcodeAccessoryComponent;
    /**
     * Optional and null until set; both display methods check for null before notifying.
     */
    private MockPaymentAccessoryListener mockPaymentAccessoryListener;

    /**
     * delayConfig must be non-null, since its long delay is read here for the tipping component
     * and it is also passed to the barcode scanner.
     */
    public MockPaymentAccessory(final MockConfiguration mockConfiguration,
                                CommunicationModule communicationModule,
                                MockDelay mockDelay,
                                DelayConfig delayConfig) {
        super(communicationModule);

        this.mockConfiguration = mockConfiguration;
        this.mockPrinterAccessoryComponent = new MockPrinterComponent(mockConfiguration, mockDelay);
        // Unlike the other components, tipping takes the long delay from delayConfig instead of
        // mockDelay.
        this.mockTippingAccessoryComponent = new MockTippingComponent(mockConfiguration, delayConfig.getMockDelayLong());
        this.mockInteractionComponent = new MockInteractionComponent(mockConfiguration, mockDelay);
        // Wraps the same interaction component instance that INTERACTION returns.
        this.mockMotoComponent = new MotoComponentWrapper(mockInteractionComponent);
        this.mockCardComponent = new MockCardComponent(mockConfiguration, mockDelay);
        // Battery state and level are fixed starting values and do not come from the
        // configuration.
        this.mAccessoryBatteryState = AccessoryBatteryState.CHARGING;
        this.mBatteryLevel = 75;

        // Every module is given this accessory; the card processing, interaction, security and
        // system modules are also given the configuration.
        this.cardProcessingModule = new MockCardProcessingModule(mockConfiguration, this, mockDelay);
        this.displayModule = new MockNotificationDisplayModule(this);
        this.interactionModule = new MockInteractionModule(mockConfiguration, this);
        this.logModule = new MockLogModule(this);
        this.securityModule = new MockSecurityModule(mockConfiguration, this);
        this.statusModule = new MockStatusModule(this);
        this.systemModule = new MockSystemModule(mockConfiguration, this, mockDelay);

        mAccessoryType = AccessoryType.MOCK;
        mAccessoryFamily = AccessoryFamily.MOCK;

        barcodeAccessoryComponent = new MockBarcodeScanner(mockConfiguration, mockDelay, delayConfig);
    
        // The details are built with fixed identifiers, and the next line sets their accessory
        // type to MOCK, so MOCK is the type they report.
        this.mAccessoryDetails = new DefaultAccessoryDetails("999999999", "mock-os", "mock-sw", AccessoryType.MIURA_SHUTTLE.name());
        ((DefaultAccessoryDetails) mAccessoryDetails).setAccessoryType(AccessoryType.MOCK);

        // Ten base features. NFC and SCA are not in this set; getPaymentAccessoryFeatures adds
        // them only when the configuration lists them as extra features.
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                                               PaymentAccessoryFeatures.ICC,
                                               PaymentAccessoryFeatures.EMV_KERNEL,
                                               PaymentAccessoryFeatures.SRED_ENCRYPTION,
                                               PaymentAccessoryFeatures.PIN_ENCRYPTION,
                                               PaymentAccessoryFeatures.KEYPAD,
                                               PaymentAccessoryFeatures.DISPLAY,
                                               PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                                               PaymentAccessoryFeatures.OFFLINE_PIN,
                                               PaymentAccessoryFeatures.REFUND);



        // The key injection strategy is fixed and is not read from the configuration.
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_GENERATION;

        // The card counts as present from the start unless the source is MAGSTRIPE.
        if (mockConfiguration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            mCardPresent = false;
        }
        else {
            mCardPresent = true;
        }

        // Only the initial value: getEncryptionDetails builds its result from the configuration on
        // every call.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
    }
    
    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        // Rebuilt on each call, so changes to the extra features in the configuration take effect
        // immediately. NFC and SCA are added on top of the base features.
        EnumSet<PaymentAccessoryFeatures> retVal = EnumSet.noneOf(PaymentAccessoryFeatures.class);
        // Example: extra features {NFC} give NFC plus the base features, with no SCA entry; an
        // empty extra set gives just the base features.
        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.NFC))  {
            retVal.add(PaymentAccessoryFeatures.NFC);
        }

        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.SCA))  {
            retVal.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }
        // Because the result is an EnumSet, a feature that is both an extra and a base feature
        // appears only once, and iteration follows enum order, not insertion order.
        retVal.addAll(super.getPaymentAccessoryFeatures());
        return retVal;
    }
    
    @Override
    public void displayText(String[] brandedText, GenericOperationSuccessFailureListener<Accessory,String[]> listener) {

        // The cast requires a DefaultMockConfiguration; any other MockConfiguration implementation
        // throws ClassCastException here. When the accessory is stuck, neither the operation
        // listener nor the mock listener is ever called.
        if (((DefaultMockConfiguration)mockConfiguration).isAccessoryGetsStuckDuringDisplay()) {
            /*NOT displaying text, supposed to get stuck*/
            return;
        }
        else {
            // The caller's listener gets its result from the base implementation. Only the mock
            // listener is handled in this class.
            super.displayText(brandedText, listener);
            // The mock listener is notified after the base display call returns.
            if (mockPaymentAccessoryListener != null) {
                // The mock listener receives the same array the caller passed in.
                mockPaymentAccessoryListener.onTextDisplayed(brandedText);
            }
        }
    }

    @Override
    public void displayIdleScreen(PaymentAccessoryDisplayActionListener listener) {
        // Same stuck behavior as displayText: the display listener is never called.
        if (((DefaultMockConfiguration)mockConfiguration).isAccessoryGetsStuckDuringDisplay()) {
            // NOT displaying text, supposed to get stuck

            return;
        }
        else {
            super.displayIdleScreen(listener);
            if (mockPaymentAccessoryListener != null) {
                mockPaymentAccessoryListener.onIdleDisplayed();
            }
        }
    }


    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // Reports an update only when updates are both available and required and CONFIGURATION is
        // listed. The software and firmware checks below follow the same rule.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            // Example: with UPDATE_AVAILABLE_AND_REQUIRED and components {SOFTWARE}, this returns
            // false while softwareUpdateRequired returns true. Any other update behaviour returns
            // false whatever components are listed. The whitelist argument is not consulted.
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.CONFIGURATION);
        } else {
            return false;
        }
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            // Only SOFTWARE in the configured component set matters here.
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SOFTWARE);
        } else {
            return false;
        }
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            // Only FIRMWARE in the configured component set matters here.
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.FIRMWARE);
        } else {
            return false;
        }
    }

    @Override
    public void resetModules() {
        // Not implemented!
    }

    @Override
    protected void startConnection(SuccessFailureListener listener) {
        // Passing this accessory as the delegate routes the module's incoming data and connection
        // state callbacks to onIncomingData and connectionStateChanged.
        mCommunicationModule.connect(this, listener);
    }

    @Override
    protected void endConnection(SuccessFailureListener listener) {
        // Disconnect takes only the listener; the delegate was given at connect time.
        mCommunicationModule.disconnect(listener);
    }

    @Override
    public void onIncomingData(byte[] data) {
        String message = "Got incoming data: " + ByteHelper.toHexString(data);
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState newState) {
        String message = "Connection state changed: " + newState;
    }

    @Override
    protected void handleQueuedData() {
    }
    
    @Override
    public EncryptionDetails getEncryptionDetails() {

        // A required SECURITY update makes all three encryption states NOT_INITIALIZED. Otherwise
        // all three are READY.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED &&
                mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SECURITY)) {
            // Example: UPDATE_AVAILABLE_AND_REQUIRED with components {SECURITY, FIRMWARE} lands
            // here. The same components under any other update behaviour fall through to READY.
            return new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED);
        }
        else {
            // A new object is returned on each call, so callers do not share or change a cached
            // instance.
            return new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);

        }
    }


    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {

        // Types not enabled in the configuration return null, as do enabled types with no mock
        // component.
        if (!mockConfiguration.getSupportedAccessoryComponentTypes().contains(type)) {
            return null;
        }
        switch(type) {
            case PRINTER:
                return this.mockPrinterAccessoryComponent;
            case TIPPING:
                return this.mockTippingAccessoryComponent;
            case INTERACTION:
                return this.mockInteractionComponent;
            // The MOTO wrapper holds the same interaction component instance, so state seen
            // through MOTO and through INTERACTION is shared.
            case MOTO:
                return this.mockMotoComponent;
            case CARD:
                return this.mockCardComponent;
            case BARCODE_SCANNER:
                return this.barcodeAccessoryComponent;
        }


        // Reached only for a type enabled in the configuration that has no case above.
        return null;
    }

    public MockPaymentAccessoryListener getMockPaymentAccessoryListener() {
        return mockPaymentAccessoryListener;
    }

    /**
     * Replaces any earlier listener; passing null turns off display notifications.
     */
    public void setMockPaymentAccessoryListener(MockPaymentAccessoryListener mockPaymentAccessoryListener) {
        this.mockPaymentAccessoryListener = mockPaymentAccessoryListener;
    }

    public void addAccessoryFeature(PaymentAccessoryFeatures feature) {
        // Changes the base feature set built in the constructor.
        mPaymentAccessoryFeatures.add(feature);
    }

    /**
     * The callbacks run on the thread that called displayText or displayIdleScreen, after the base
     * display call has returned, and never while the configuration makes the accessory get stuck
     * during display.
     */
    public interface MockPaymentAccessoryListener {
        void onTextDisplayed(String[] brandedText);
        /**
         * Called with no arguments after the base idle screen call returns.
         */
        void onIdleDisplayed();
    }
}
