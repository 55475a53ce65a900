/*
 * Describes the host machine from JVM system properties read once in the constructor: OS family,
 * OS version and a hardware serial looked up for that family. Manufacturer and device name both
 * reuse the OS family's string form. Locale, date format and SDK information are built fresh on
 * each call. A static helper gives the per-user SDK directory under the home folder.
 */
package io.mpos.java.shared;

import io.mpos.java.core.obfuscated.DefaultSdkInformation;
import io.mpos.java.util.Hardware;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class JavaDeviceInformation implements DeviceInformation{

    private OperatingSystem operatingSystem;
    private String deviceIdentifier;
    private String version;

    private final static String SDK_DIRECTORY_NAME = ".com.sydatra.sdk";

    public JavaDeviceInformation() {
        // The OS family must be resolved first because Hardware.getSerialNumber on the line below
        // takes it as input.
        operatingSystem = fetchOperatingSystem();
        version = System.getProperty("os.version");
        deviceIdentifier = Hardware.getSerialNumber(operatingSystem);
    }

    public static File getSdkFilesDir() {
        String homeDirectory = System.getProperty("user.home");
        return new File(homeDirectory, SDK_DIRECTORY_NAME);
    }

    @Override
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public String getManufacturer() {
        return operatingSystem.toString();
    }

    @Override
    public String getDeviceName() {
        return operatingSystem.toString();
    }

    @Override
    public String getVersion() {
        return version;
    }

    @NotNull
    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public DateFormat getISO8601DateFormat() {
        // A new instance is made per call because SimpleDateFormat keeps mutable state. XXX prints
        // the offset as, for example, +02:00, or Z for UTC.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    }

    @Override
    public SdkInformation getSdkInformation() {
        return new DefaultSdkInformation();
    }

    private OperatingSystem fetchOperatingSystem() {
        // When os.name is unset, "generic" matches no prefix and falls through to GENERIC.
        // Lowercasing makes the checks case-insensitive, so "Mac OS X" becomes "mac os x" and maps
        // to OSX.
        String os = System.getProperty("os.name", "generic").toLowerCase();

        if (os.startsWith("windows")) {
            return OperatingSystem.WINDOWS;
        } else if (os.startsWith("linux")) {
            return OperatingSystem.LINUX;
        } else if (os.startsWith("mac") || os.startsWith("darwin")) {
            return OperatingSystem.OSX;
        }

        return OperatingSystem.GENERIC;
    }
}
