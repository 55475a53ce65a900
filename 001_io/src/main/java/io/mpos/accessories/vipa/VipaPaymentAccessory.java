/*
 * Drives a payment terminal over a shared command session and transport, turning connection events
 * into a staged device setup and routing incoming bytes to pending commands. All module objects,
 * components and file downloads built here share one AccessoryHandlerChain and one AccessoryIo, so
 * commands from any of them pass through the same session. Setup runs as a chain of callbacks:
 * card-app configuration, terminal language, terminal features, system initialization, card status
 * and interaction subscriptions, display text, then the idle screen. Only some steps abort setup
 * on failure; others fall back to empty or default data and continue. Connect and disconnect
 * results are each delivered at most once through a stored listener that is cleared before use.
 */
package io.mpos.accessories.vipa;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.vipa.modules.VipaCardProcessingModule;
import io.mpos.accessories.vipa.modules.VipaDisplayModule;
import io.mpos.accessories.vipa.modules.VipaInteractionModule;
import io.mpos.accessories.vipa.modules.VipaLogModule;
import io.mpos.accessories.vipa.modules.VipaSecurityModule;
import io.mpos.accessories.vipa.modules.VipaStatusModule;
import io.mpos.accessories.vipa.modules.VipaSystemModule;
import io.mpos.accessories.vipa.obfuscated.DisplayTextDownload;
import io.mpos.accessories.vipa.obfuscated.InteractionUpdateHandler;
import io.mpos.accessories.vipa.obfuscated.CommandEncoder;
import io.mpos.accessories.vipa.obfuscated.AccessoryFileService;
import io.mpos.accessories.vipa.obfuscated.ProtocolConfig;
import io.mpos.accessories.vipa.obfuscated.FrameEncoder;
import io.mpos.accessories.vipa.obfuscated.VipaResponse;
import io.mpos.accessories.vipa.obfuscated.RefundFlow;
import io.mpos.accessories.vipa.obfuscated.FileRequestHandler;
import io.mpos.accessories.vipa.obfuscated.FileOperationCallback;
import io.mpos.accessories.vipa.obfuscated.VipaMotoComponent;
import io.mpos.accessories.vipa.obfuscated.TippingFlow;
import io.mpos.accessories.vipa.obfuscated.VipaTippingAccessoryComponent;
import io.mpos.accessories.vipa.obfuscated.VipaBarcodeScannerComponent;
import io.mpos.accessories.vipa.obfuscated.VipaInteractionComponent;
import io.mpos.accessories.vipa.obfuscated.VipaConfig;
import io.mpos.accessories.vipa.obfuscated.ResultCallback;
import io.mpos.accessories.vipa.obfuscated.VipaStepHandler;
import io.mpos.accessories.vipa.obfuscated.VipaFileHandler;
import io.mpos.accessories.vipa.util.AbortController;
import io.mpos.accessories.vipa.util.ConfigurationManager;
import io.mpos.accessories.vipa.util.VipaSoftwareVersion;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.accessories.vipa.util.TerminalFeatures;
import io.mpos.accessories.vipa.util.TerminalFeaturesDecoder;
import io.mpos.accessories.vipa.util.VersionRequirementChecker;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.helper.TagLogHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class VipaPaymentAccessory extends AbstractPaymentAccessory implements VipaAccessoryApi {
    private static final String LOG_TAG = VipaPaymentAccessory.class.getSimpleName();

    /**
     * Holds bytes between calls to handleQueuedData, because one chunk of incoming data may carry
     * several frames or only part of one.
     */
    private final IsoBlockFrameReader frameReader = new IsoBlockFrameReader();
    private final MpiVipaChainedMessageReader chainedMessageReader = new MpiVipaChainedMessageReader();
    /**
     * Package-private and shared with every module and component built below, so all commands use
     * this one session and its reset or clear affects all of them.
     */
    final AccessoryHandlerChain vipaSession = new AccessoryHandlerChain(new CommandEncoder(new FrameEncoder()));
    private final AccessoryIo vipaTransport = new AccessoryIo(this, new ProtocolConfig());
    /**
     * Runs the whitelist configuration check used by configurationUpdateRequired, over the same
     * session and transport as the rest of the accessory.
     */
    private final ConfigurationManager configurationManager = new ConfigurationManager(vipaSession, new AccessoryFileService(vipaTransport));

    private final InteractionUpdateHandler interactionUpdateHandler = new InteractionUpdateHandler(this, BusProvider.getInstance());
    private final VersionRequirementChecker versionRequirementChecker = new VersionRequirementChecker();

    private final VipaBarcodeScannerComponent barcodeComponent = new VipaBarcodeScannerComponent(vipaTransport, vipaSession, Task.BACKGROUND_EXECUTOR);
    private final VipaInteractionComponent interactionComponent = new VipaInteractionComponent(vipaTransport, vipaSession);
    private final MotoComponent motoComponent = new VipaMotoComponent(interactionComponent);
    /**
     * Assigned in the constructor because it needs the display module, which only exists after the
     * base-class constructor has run.
     */
    private final TippingAccessoryComponent tippingComponent;

    /**
     * Pending connect result; it is non-null only between startConnection and the first
     * completion, and completeConnection clears it.
     */
    private SuccessFailureListener connectListener;
    /**
     * Pending disconnect result; connectionStateChanged also uses a non-null value to tell an
     * intended disconnect from a link loss during connect.
     */
    private SuccessFailureListener disconnectListener;

    /**
     * Minimum terminal software versions that turn on the matching feature flags in
     * updatePaymentAccessoryFeatures and isFastFileDownloadAvailable.
     */
    private static final VipaSoftwareVersion yellowKeyMinVersion = new VipaSoftwareVersion("6.6.1.3");
    private static final VipaSoftwareVersion scaSecondTapMinVersion = new VipaSoftwareVersion("6.6.1.16");
    private static final VipaSoftwareVersion fastFileDownloadMinVersion = new VipaSoftwareVersion("6.6.1.16");

    /**
     * Parsed card-app configuration; loadCardAppConfiguration always sets it, to an empty object
     * on download failure, before isLanguageSwitchSupported or getRefundType rely on it.
     */
    VipaConfig cardAppConfiguration;
    /**
     * Stays null until loadTerminalFeatures finishes; until then isTerminalFeatureEnabled reports
     * every feature as disabled.
     */
    TerminalFeatures terminalFeatures;

    public VipaPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
        mAccessoryFamily = AccessoryFamily.VERIFONE_VIPA;
        // Details start empty and are replaced through setAccessoryDetails; the version checks
        // below read the software version from whatever details are set by then.
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY);
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.NFC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN,
                PaymentAccessoryFeatures.REFUND,
                PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT);

        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_LOADING;

        // Each module gets this accessory plus the shared session and transport, so commands they
        // send are serialized with those of the setup steps.
        this.systemModule = new VipaSystemModule(this, vipaSession, vipaTransport);
        this.displayModule = new VipaDisplayModule(this, vipaSession, vipaTransport);
        this.cardProcessingModule = new VipaCardProcessingModule(this, vipaSession, vipaTransport);
        this.securityModule = new VipaSecurityModule(this, vipaSession, vipaTransport);
        this.interactionModule = new VipaInteractionModule(this, vipaSession, vipaTransport);
        this.statusModule = new VipaStatusModule(this, vipaSession, vipaTransport);
        this.logModule = new VipaLogModule(this, vipaSession, vipaTransport);

        // The factory builds a new file handler per requested file name, each bound to the shared
        // transport.
        TippingFlow tippingFlow = new TippingFlow(vipaSession, (fileName, accessoryApi, completionListener) -> new VipaFileHandler(fileName, accessoryApi, vipaTransport, completionListener));
        AbortController abortController = new AbortController(vipaTransport, vipaSession, displayModule);
        tippingComponent = new VipaTippingAccessoryComponent(tippingFlow, displayModule, abortController);

        // SRED and PIN states stay NOT_INITIALIZED until system initialization succeeds and sets
        // them to READY; the third state stays NOT_AVAILABLE.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_AVAILABLE);

        mTypeProvidedByAccessory = true;
    }

    @Override
    public void resetModules() {
        // Only the command session is reset; listeners and loaded configuration are kept.
        vipaSession.reset();
    }

    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory matchingRule) {
        // No required configuration in the rule means nothing to compare, so no update is
        // reported.
        if (matchingRule.getRequiredConfiguration() == null) {
            return false;
        }

        // The asynchronous update check is turned into a blocking call: the calling thread waits
        // on the latch until one callback fires, and the one-element array carries the result out
        // of the anonymous listener.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] updateRequired = new boolean[1];
        configurationManager.updateConfiguration(matchingRule.getRequiredConfiguration(), new SuccessFailureListener() {

            @Override
            public void onSuccess(Object extraInfo) {
                updateRequired[0] = false;
                latch.countDown();
            }

            @Override
            public void onFailure(MposError mposError) {
                // Any failure of the configuration update, whatever the error, is reported as an
                // update being required.
                updateRequired[0] = true;
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the check reports no update instead of waiting
            // further.
            Thread.currentThread().interrupt();
            return false;
        }

        return updateRequired[0];
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory matchingRule) {
        return this.versionRequirementChecker.isSoftwareUpdateRequired(mAccessoryDetails, matchingRule.getRequiredSoftware());
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory matchingRule) {
        return this.versionRequirementChecker.isFirmwareUpdateRequired(mAccessoryDetails, matchingRule.getRequiredFirmware());
    }

    @Override
    protected void startConnection(SuccessFailureListener successFailureListener) {
        connectListener = successFailureListener;
        // A successful link is not completed here; the result comes through
        // connectionStateChanged(CONNECTED) after device information has been read, so this
        // onSuccess stays empty.
        mCommunicationModule.connect(this, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(MposError mposError) {
                VipaPaymentAccessory.this.completeConnection(null, mposError);
            }
        });
    }

    @Override
    protected void endConnection(SuccessFailureListener disconnectListener) {
        this.disconnectListener = disconnectListener;
        // Any pending delayed idle screen is cancelled before the link is taken down.
        this.displayModule.cancelDisplayIdleScreenAfterTimeout();
        mCommunicationModule.disconnect(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object o) {
                completeDisconnection(o, null);
            }

            @Override
            public void onFailure(MposError mposError) {
                completeDisconnection(null, mposError);
            }
        });
    }


    @Override
    public void connectionStateChanged(AccessoryConnectionState newConnectionState) {
        switch (newConnectionState) {
            case CONNECTED:
                Log.i(LOG_TAG, "setting up device after reconnect");
                // Device information is read before the base class is told about CONNECTED, so
                // other code sees the connection only once setup succeeded; on failure the base
                // class is not notified and only the connect listener gets the error.
                systemModule.getInformation(new SystemInitializationInformationListener(this, new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object extraInfo) {
                        mCommunicationModule.accessorySetupCompleted();
                        VipaPaymentAccessory.super.connectionStateChanged(newConnectionState);
                        completeConnection(extraInfo, null);
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        completeConnection(null, mposError);
                    }
                }));
                break;
            case DISCONNECTED:
                internal_notifyFullyDisconnected();
                // A stored disconnect listener means endConnection is in progress, so the drop is
                // reported as a successful disconnect and the method returns without clearing the
                // session.
                if (disconnectListener != null) {
                    completeDisconnection(null, null);
                    return;
                } else {
                    // With no disconnect pending, the drop is reported as a failed connect, and
                    // control continues into the next cases, which clear the session and pass the
                    // state to the base class.
                    completeConnection(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory was disconnected while trying to connect to it"));
                }
            case UNKNOWN:
            case CONNECTED_BUT_UNAVAILABLE:
            case CONFIGURING_COMMUNICATION_LINK:
                // Pending commands are dropped from the session before the base class sees the new
                // state.
                vipaSession.clear();
                super.connectionStateChanged(newConnectionState);
            default:
                break;
        }
    }

    public VipaConfig getCardAppConfiguration() {
        return cardAppConfiguration;
    }

    /**
     * The listener is copied and cleared before it is called, so a second completion, or one
     * triggered from inside the callback, finds null and does nothing.
     */
    private void completeConnection(Object o, MposError mposError) {
        if (connectListener == null) {
            return;
        }

        SuccessFailureListener successFailureListener = connectListener;
        connectListener = null;
        if (mposError == null) {
            successFailureListener.onSuccess(o);
        } else {
            successFailureListener.onFailure(mposError);
        }
    }

    private void completeDisconnection(Object o, MposError mposError) {
        if (disconnectListener == null) {
            return;
        }

        SuccessFailureListener successFailureListener = disconnectListener;
        disconnectListener = null;
        if (mposError == null) {
            // The barcode component is told only about a successful disconnect, not a failed one.
            barcodeComponent.onDisconnected();

            successFailureListener.onSuccess(o);
        } else {
            successFailureListener.onFailure(mposError);
        }
    }

    @Override
    protected void handleQueuedData() {
        // Incoming bytes are handled in two stages: the ISO block reader splits the byte stream
        // into frames, and the chained reader joins chained frames into one block.
        byte[] frame = getCurrentQueuedData();
        try {
            // A parse error is logged and the loop below still drains any frames already
            // completed.
            this.frameReader.process(frame);
        } catch (Exception e) {
            Log.e(LOG_TAG, "FrameReader can't process data", e);
        }
        while (this.frameReader.hasCompleteFrame()) {
            IsoBlockFrame isoFrame = this.frameReader.getNextFrame();
            IsoBlockFrame chainedBlock = null;
            try {
                chainedBlock = this.chainedMessageReader.process(isoFrame);
            } catch (Exception e) {
                Log.e(LOG_TAG, "FrameReader can't process frame", e);
            }
            // A null block, whether returned by the chained reader or left by a caught exception,
            // dispatches nothing; only a complete block is parsed, logged as TLV and handed to the
            // session.
            if (chainedBlock != null) {
                VipaResponse response = VipaResponse.parseFrame(chainedBlock);
                response.serialize();
                TagLogHelper.logFullTlv(LOG_TAG, response.getTlv());
                vipaSession.handleResponse(response);
            }
        }
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType componentType) {
        switch (componentType) {
            case INTERACTION:
                return this.interactionComponent;
            case BARCODE_SCANNER:
                return this.barcodeComponent;
            case MOTO:
                return this.motoComponent;
            case TIPPING:
                // Tipping is offered only when the provider exists and has the feature toggle on,
                // the terminal reports the UI feature, and the accessory type matches; otherwise
                // control drops to default and null is returned.
                boolean p400Feature = getProvider() != null && ((DefaultProvider) getProvider()).getFeatureToggleManager().isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_VIPA_P400_TIPPING);
                boolean uiChangesEnabled = isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021);
                if  (mAccessoryType == AccessoryType.VERIFONE_P400_VIPA && p400Feature && uiChangesEnabled) {
                    return tippingComponent;
                }
            default:
                break;
        }

        return null;
    }

    @Override
    public void setCardPresent(boolean cardPresent) {
        this.mCardPresent = cardPresent;
    }

    public void setAccessoryDetails(AccessoryDetails mAccessoryDetails) {
        this.mAccessoryDetails = mAccessoryDetails;
    }

    public void updatePaymentAccessoryFeatures() {
        // The two terminal types listed get NO_BATTERY; every other type is treated as having a
        // battery.
        boolean hasInternalBattery;
        switch (mAccessoryType) {
            case VERIFONE_P400_VIPA:
            case VERIFONE_VX820_VIPA:
                hasInternalBattery = false;
                break;
            default:
                hasInternalBattery = true;
                break;
        }
        if (!hasInternalBattery) {
            Log.i(LOG_TAG, "device has no built in battery");
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NO_BATTERY);
        }

        VipaSoftwareVersion softwareVersion = new VipaSoftwareVersion(mAccessoryDetails.getSoftwareVersion());
        if (softwareVersion.isGreaterThanOrEqualTo(yellowKeyMinVersion)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC);
        }

        if (softwareVersion.isGreaterThanOrEqualTo(scaSecondTapMinVersion)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }
    }

    public boolean hasBattery() {
        // Depends on updatePaymentAccessoryFeatures having run; before that NO_BATTERY is absent
        // and this returns true.
        return !mPaymentAccessoryFeatures.contains(PaymentAccessoryFeatures.NO_BATTERY);
    }

    public boolean isFastFileDownloadAvailable() {
        // Uses the same threshold as the SCA second-tap feature and is evaluated again on each
        // call from the current details.
        VipaSoftwareVersion version = new VipaSoftwareVersion(mAccessoryDetails.getSoftwareVersion());
        return version.isGreaterThanOrEqualTo(fastFileDownloadMinVersion);
    }

    public boolean isTerminalFeatureEnabled(TerminalFeature feature) {
        return terminalFeatures != null && terminalFeatures.isEnabled(feature);
    }

    final void loadCardAppConfiguration(final SuccessFailureListener completionListener) {
        // First setup step: downloads the card-app configuration file, using fast download when
        // the software version allows it.
        FileRequestHandler handler = new FileRequestHandler(new AccessoryFileService(vipaTransport), vipaSession);
        handler.requestFile("I:1/cardapp.cfg", isFastFileDownloadAvailable(),
                new FileOperationCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] fileData) {
                cardAppConfiguration = new VipaConfig(fileData);
                configureTerminalLanguage(completionListener);
            }

            @Override
            public void onFailure(MposError error) {
                Log.e(LOG_TAG, "Failed to download cardapp.cfg, continuing with empty VipaCardAppConfiguration object.");
                setEmptyConfiguration();
                configureTerminalLanguage(completionListener);
            }
        });
    }

    public void setEmptyConfiguration() {
        cardAppConfiguration = new VipaConfig();
    }

    /**
     * Second setup step; both outcomes of the language switch continue to loading terminal
     * features, so a language failure never aborts setup.
     */
    final void configureTerminalLanguage(SuccessFailureListener completionListener) {
        LanguageSwitchListener setTerminalLanguageListener = new LanguageSwitchListener() {
            @Override
            public void onOperationSuccess(Object update, Object kickoffResult) {
                loadTerminalFeatures(completionListener);
            }

            @Override
            public void onOperationFailure(Object update, MposError mposError) {
                loadTerminalFeatures(completionListener);
            }
        };

        Locale preferredLocale = getLocale();
        // Only the language part is matched against the card-app configuration; if, for example,
        // German is preferred but the terminal lists no German entry, English is used.
        Locale terminalLocale = isLanguageSwitchSupported(preferredLocale) ? preferredLocale : Locale.ENGLISH;
        getDisplayModule().setTerminalLanguage(terminalLocale, setTerminalLanguageListener);
    }

    private void loadTerminalFeatures(SuccessFailureListener completionListener) {
        // The toggle is read before the request so both callbacks report profiler events under the
        // same setting.
        boolean logMissingUiFeature = getProvider() != null && ((DefaultProvider) getProvider()).getFeatureToggleManager().isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_VIPA_NEW_UI);

        FileRequestHandler handler = new FileRequestHandler(new AccessoryFileService(vipaTransport), vipaSession);
        handler.requestFile("I:1/features.json", isFastFileDownloadAvailable(), new FileOperationCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] fileData) {
                // Third setup step's result; on failure an empty TerminalFeatures object is used,
                // so later checks see every feature as disabled instead of null.
                terminalFeatures = TerminalFeaturesDecoder.decodeFeatures(TerminalFeatures.Companion, fileData);
                if (logMissingUiFeature && !terminalFeatures.isEnabled(TerminalFeature.UI_CHANGES_Q3_2021)) {
                    mProfiler.event(Profiler.Category.ACCESSORY_ERROR, "terminal feature UI_CHANGES_Q3_2021 is not enabled");
                }
                initializeSystem(completionListener);
            }

            @Override
            public void onFailure(MposError error) {
                Log.w(LOG_TAG, "Failed to download I:1/features.json, continuing with disabled terminal features.");
                terminalFeatures = new TerminalFeatures();
                if (logMissingUiFeature) {
                    mProfiler.event(Profiler.Category.ACCESSORY_ERROR, "error loading terminal features file");
                    mProfiler.event(Profiler.Category.ACCESSORY_ERROR, "terminal feature UI_CHANGES_Q3_2021 is not enabled");
                }
                initializeSystem(completionListener);
            }
        });
    }

    /**
     * Fourth setup step; on success SRED and PIN are marked ready and setup continues.
     */
    final void initializeSystem(final SuccessFailureListener completionListener) {
        systemModule.initialize(new SystemInitializeListener() {
            @Override
            public void success(Accessory api) {
                mEncryptionDetails.setSredState(EncryptionDetailsState.READY);
                mEncryptionDetails.setPinState(EncryptionDetailsState.READY);

                attachCardStatusUpdates(completionListener);
            }

            @Override
            public void failure(Accessory api, MposError mposError) {
                // an accessory that requires an update still continues with the setup
                if (mposError.getErrorType() == ErrorType.ACCESSORY_REQUIRES_UPDATE) {
                    // Only ACCESSORY_REQUIRES_UPDATE is tolerated; any other initialization error
                    // ends setup through the completion listener.
                    attachCardStatusUpdates(completionListener);

                } else {
                    completionListener.onFailure(mposError);
                }
            }
        });
    }

    /**
     * Fifth setup step; a subscription failure ends setup, and an update event arriving on this
     * listener is reported as INTERNAL_INCONSISTENCY.
     */
    private void attachCardStatusUpdates(final SuccessFailureListener completionListener) {
        statusModule.attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
                attachInteractionUpdates(completionListener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                completionListener.onFailure(mposError);
            }

            @Override
            public void update(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
                completionListener.onFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY));
            }
        });
    }

    private void attachInteractionUpdates(final SuccessFailureListener completionListener) {
        // This listener also stays in place after setup: later interaction events go to the update
        // handler, with the app selection screen routed to its own handler method.
        statusModule.attachToInteractionEventsUpdates(new AccessoryInteractionUpdateEventListener() {
            @Override
            public void success(Accessory accessory) {
                downloadDisplayText(completionListener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                completionListener.onFailure(mposError);
            }

            @Override
            public void update(Accessory accessory, AccessoryInteractionUpdateEvent accessoryInteractionUpdateEvent, int accessoryInteractionData) {
                if (accessoryInteractionUpdateEvent == AccessoryInteractionUpdateEvent.APP_SELECTION_SCREEN) {
                    interactionUpdateHandler.showAppSelection();
                } else {
                    interactionUpdateHandler.handleUpdate(accessoryInteractionUpdateEvent, accessoryInteractionData);
                }
            }
        });
    }

    private void downloadDisplayText(final SuccessFailureListener completionListener) {
        // Seventh setup step, run as a session step; STYLED_SCREENS is added only when the display
        // text file downloads, and either way setup moves on to the idle screen.
        DisplayTextDownload displayTextDownloadStep = new DisplayTextDownload(vipaTransport, "I:15/www/display_text.html", new ResultCallback() {
            @Override
            public void onSuccess(VipaStepHandler stepHandler, Object data) {
                // The step is completed in the session on both outcomes before setup moves on.
                vipaSession.completeStep(stepHandler);

                mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.STYLED_SCREENS);
                showIdleScreen(completionListener);
            }

            @Override
            public void onFailure(VipaStepHandler stepHandler, MposError mposError) {
                vipaSession.completeStep(stepHandler);

                showIdleScreen(completionListener);
            }
        });
        vipaSession.execute(displayTextDownloadStep);
    }

    /**
     * Last setup step; only here does the completion listener receive success, and an idle screen
     * failure fails the whole setup.
     */
    final void showIdleScreen(final SuccessFailureListener completionListener) {
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory api) {
                completionListener.onSuccess(null);
            }

            @Override
            public void failure(Accessory api, MposError mposError) {
                completionListener.onFailure(mposError);
            }
        });
    }

    @Override
    public void displayText(DisplayHtmlData data, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        displayModule.displayText(data, listener);
    }

    @Override
    public boolean isLanguageSwitchSupported(Locale locale) {
        // Compares language codes only, so a locale that differs from a supported one only in
        // country still matches; reads the card-app configuration, which must already be loaded.
        for (Locale supportedLocale : getCardAppConfiguration().getSupportedLanguages()) {
            if (supportedLocale.getLanguage().equals(locale.getLanguage())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Each code is returned as the bytes of its two-character text in the platform default
        // charset, not as a parsed hexadecimal value.
        return Arrays.asList(
                "70".getBytes(),
                "1A".getBytes());
    }

    public RefundFlow.RefundFlowType getRefundType() {
        // Chooses the full transaction refund workflow when the card-app configuration flag is
        // set, otherwise the simplified workflow; needs the configuration to be loaded first.
        return getCardAppConfiguration().isPwFullRefundTransaction() ? RefundFlow.RefundFlowType.FULL_TRANSACTION_WORKFLOW : RefundFlow.RefundFlowType.SIMPLIFIED_WORKFLOW;
    }
}
