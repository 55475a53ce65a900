/*
 * Supplies the desktop-JVM versions of the services the SDK asks the platform for. The constructor
 * registers BouncyCastle and builds the long-lived services once, and the getters return those
 * same instances. The SQL driver factory and accessories are made anew on each call. Accessory
 * creation reads the locale from the localization toolbox, so a locale set there applies to
 * accessories created afterwards.
 */
package io.mpos.java.internal;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.java.core.obfuscated.JavaImageHelper;
import io.mpos.java.core.obfuscated.SqliteDriverFactory;
import io.mpos.java.shared.JavaAccessoryFactory;
import io.mpos.java.shared.JavaAssetsLoader;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.MposLogger;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.platform.SqlDriverFactory;
import io.mpos.platform.TextToSpeechProxy;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.helper.Profiler;

import java.security.Security;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JavaPlatformToolkit implements PlatformToolkit {
    private AssetsLoader mAssetsLoader;
    private DeviceInformation mDeviceInformation;
    private EventDispatcher mEventDispatcher;
    private SettableLocalizationToolbox mLocalizationToolbox;
    private MposLogger mLogger;
    /**
     * Field initializers run before the constructor body, so this exists before BouncyCastle is
     * registered.
     */
    private AbstractImageHelper mImageHelper = new JavaImageHelper(new Profiler());

    public JavaPlatformToolkit() {
        // Registers BouncyCastle at the lowest provider priority. If a provider with that name is
        // already installed, addProvider leaves it unchanged.
        Security.addProvider(new BouncyCastleProvider());

        this.mAssetsLoader = new JavaAssetsLoader();
        // Its constructor detects the OS and reads the hardware serial number, so that work
        // happens once, here.
        this.mDeviceInformation = new JavaDeviceInformation();
        // A single thread delivers events in order and never concurrently. The fixed name makes
        // them easy to spot in thread dumps and logs.
        this.mEventDispatcher = new JavaEventDispatcher(Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                return new Thread(r, "io.sydatra.mpos-event.dispatcher");
            }
        }));
        this.mLocalizationToolbox = new JavaLocalizationToolbox(new IntegratorInformationHelper());
        this.mLogger = new JavaMposLogger();
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return this.mDeviceInformation;
    }

    @Override
    public AssetsLoader getAssetsLoader() {
        return this.mAssetsLoader;
    }

    @Override
    public Accessory createAccessory(AccessoryParameters parameters) {
        // The locale is read at call time, so each new accessory gets whatever locale the toolbox
        // holds right now.
        Locale currentLocale = mLocalizationToolbox.getLocale();

        JavaAccessoryFactory factory = new JavaAccessoryFactory(currentLocale, parameters);

        // The communication module and the accessory come from one factory, so both share this
        // locale and these parameters.
        return factory.createAccessory(factory.createCommunicationModule());
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return this.mEventDispatcher;
    }

    @Override
    public SettableLocalizationToolbox getLocalizationToolbox() {
        return this.mLocalizationToolbox;
    }

    @Override
    public AbstractImageHelper getImageHelper() {
        return this.mImageHelper;
    }

    @Override
    public TextToSpeechProxy getTextToSpeechProxy() {
        // This platform has no text-to-speech, so callers get null.
        return null;
    }

    @Override
    public SqlDriverFactory getSqlDriverFactory() {
        // Every call returns a new factory instead of a shared one.
        return new SqliteDriverFactory();
    }

    public MposLogger getLogger() {
        return this.mLogger;
    }

    @Override
    public boolean isDebugBuild() {
        // Always reports a release build.
        return false;
    }
}
