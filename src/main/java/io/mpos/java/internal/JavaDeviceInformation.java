/*
 * Describes the desktop JVM host to the platform layer, reading the operating system, its version
 * and a hardware serial once at construction. Most getters return those cached values. The
 * formatter, locale and SDK information are built on each call.
 */
package io.mpos.java.internal;

import com.couchbase.lite.Context;

import io.mpos.java.util.Hardware;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JavaDeviceInformation implements DeviceInformation {
    private String deviceIdentifier;
    private String version;
    private OperatingSystem operatingSystem;

    private Context couchbaseContext;

    public JavaDeviceInformation() {
        // The operating system must be resolved first, because the serial-number lookup below is
        // given it.
        this.operatingSystem = fetchOperatingSystem();
        this.version = System.getProperty("os.version");
        this.deviceIdentifier = Hardware.getSerialNumber(this.operatingSystem);

        this.couchbaseContext = new JavaCouchbaseContext();
    }

    @Override
    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public String getManufacturer() {
        // The manufacturer and the device name both report the operating-system enum name, because
        // the JVM exposes no hardware vendor or model.
        return this.operatingSystem.toString();
    }

    @Override
    public String getDeviceName() {
        return this.operatingSystem.toString();
    }

    @Override
    public String getVersion() {
        return version;
    }

    public boolean supportsTls12() {
        return true;
    }

    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    public Context getCouchbaseContext() {
        return this.couchbaseContext;
    }

    @Override
    public DateFormat getISO8601DateFormat() {
        // A new formatter is returned on each call, because SimpleDateFormat instances are not
        // thread-safe. XXX prints the offset with a colon, or Z at UTC.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    }

    @Override
    public SdkInformation getSdkInformation() {
        return new JavaSdkInformation();
    }

    private OperatingSystem fetchOperatingSystem() {
        // If os.name is absent, it falls back to "generic", which matches no prefix and gives
        // GENERIC. For example, "Mac OS X" lowercases to "mac os x" and maps to OSX.
        String osName = System.getProperty("os.name", "generic").toLowerCase();

        if (osName.startsWith("windows")) {
            return OperatingSystem.WINDOWS;
        } else if (osName.startsWith("linux")) {
            return OperatingSystem.LINUX;
        } else if (osName.startsWith("mac") || osName.startsWith("darwin")) {
            return OperatingSystem.OSX;
        } else {
            return OperatingSystem.GENERIC;
        }
    }
}
