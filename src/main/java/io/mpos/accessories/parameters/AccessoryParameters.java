/*
 * Describes how to reach and set up an accessory: family, transport, idle screen lines, locale,
 * keep-alive and the transport's address data. Callers start with Builder for a family, pick a
 * transport method to get a transport-specific builder, and that builder's build checks the family
 * and calls the matching constructor here. Each constructor fixes the connection type and copies
 * only the fields its transport uses, so the others remain null or 0. equals and hashCode use the
 * same set of fields, so equal objects hash alike.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class AccessoryParameters implements Serializable {

    /**
     * Never set by a builder; the constructor chosen by builder class decides it.
     */
    private AccessoryConnectionType mAccessoryConnectionType;
    private AccessoryFamily mAccessoryFamily;
    private String[] mIdleText;
    private Locale mLocale;
    private boolean mKeepAlive;

    /**
     * Set only by the BluetoothBuilder constructor; null for every other transport.
     */
    private String mBluetoothNamePrefix;

    private String mBluetoothAddressPrefix;

    /**
     * Primary and optional secondary serial port names, filled only from a SerialPortBuilder.
     */
    private String mSerialPortName;

    private String mSerialPortSecondaryName;

    /**
     * TCP host and port, filled only from a TcpBuilder; the port stays 0 for other transports.
     */
    private String mTcpRemote;

    private int mTcpPort;

    /**
     * Private, leaving the builder-taking constructors as the way to create instances.
     */
    private AccessoryParameters() {

    }

    /**
     * Bluetooth transport maps to EXTERNAL_ACCESSORY; serial and TCP fields are left unset.
     */
    AccessoryParameters(BluetoothBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
        this.mBluetoothAddressPrefix = builder.bluetoothAddressPrefix;
        this.mBluetoothNamePrefix = builder.bluetoothNamePrefix;
    }

    /**
     * Family is MOCK and connection type UNKNOWN whatever the builder holds.
     */
    AccessoryParameters(MockBuilder builder) {
        this.mAccessoryFamily = AccessoryFamily.MOCK;
        this.mAccessoryConnectionType = AccessoryConnectionType.UNKNOWN;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
    }

    /**
     * Takes both port names; the secondary may be null if secondaryPort was never called.
     */
    AccessoryParameters(SerialPortBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.SERIAL_PORT;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
        this.mSerialPortName = builder.serialPortName;
        this.mSerialPortSecondaryName = builder.secondaryPortName;
    }

    /**
     * Copies remote and port as given; no range or null check happens here or in TcpBuilder.
     */
    AccessoryParameters(TcpBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.TCP;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
        this.mTcpRemote = builder.remote;
        this.mTcpPort = builder.port;
    }

    /**
     * Audio jack parameters carry only family, idle text, locale and keep-alive.
     */
    AccessoryParameters(AudioJackBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.AUDIO_JACK;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
        this.mKeepAlive = builder.keepAlive;
    }

    /**
     * Public, unlike the other builder constructors; sets INTEGRATED and copies family, idle text
     * and locale.
     */
    public AccessoryParameters(IntegratedBuilder builder){
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.INTEGRATED;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    public AccessoryConnectionType getAccessoryConnectionType() {
        return mAccessoryConnectionType;
    }

    public String getBluetoothNamePrefix() {
        return mBluetoothNamePrefix;
    }

    public String getBluetoothAddressPrefix() {
        return mBluetoothAddressPrefix;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    public String[] getIdleText() {
        return mIdleText;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getSerialPortName() {
        return mSerialPortName;
    }

    public String getSerialPortSecondaryName() {
        return mSerialPortSecondaryName;
    }

    public String getTcpRemote() {
        return mTcpRemote;
    }

    /**
     * Returns 0 unless the object came from a TcpBuilder.
     */
    public int getTcpPort() {
        return mTcpPort;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    /**
     * Entry point that only fixes the family; it does not check it, so a null family surfaces as
     * IllegalArgumentException from the transport builder's build, except in mocked, where the
     * family becomes MOCK.
     */
    public static class Builder {

        private AccessoryFamily accessoryFamily;

        /**
         * Builder to construct of accessory start parameters
         *
         * @param accessoryFamily The accessory family of the accessory.
         */
        public Builder(AccessoryFamily accessoryFamily) {
            this.accessoryFamily = accessoryFamily;
        }

        /**
         * Creates a new Builder for Bluetooth accessories
         * @return A Bluetooth builder for the accessory family.
         */
        public BluetoothBuilder bluetooth() {
            return new BluetoothBuilder(accessoryFamily);
        }

        /**
         * Creates a new Builder for Serial port accessories
         * @return A serial port builder for the accessory family.
         */
        public SerialPortBuilder serialPort(String serialPortName) {
            // The port name is passed through unchecked, so a null reaches getSerialPortName
            // unchanged.
            return new SerialPortBuilder(accessoryFamily, serialPortName);
        }

        /**
         * Creates a new Builder for Tcp accessories
         * @return A Tcp builder for the accessory family.
         */
        public TcpBuilder tcp(String remote, int port) {
            return new TcpBuilder(accessoryFamily, remote, port);
        }

        /**
         * Creates a new Builder for Integrated accessories
         * @return An integrated builder for the accessory family.
         */
        public IntegratedBuilder integrated() {
            return new IntegratedBuilder(accessoryFamily);
        }

        /**
         * Creates a new Builder for Mock accessories
         * @return A mock builder.
         */
        public MockBuilder mocked() { return new MockBuilder(accessoryFamily); }

    }

    /**
     * Requires the exact same class, so a subclass instance never equals a base instance; idle
     * text is compared element by element, so two separate arrays {"A","B"} match, and string and
     * locale fields are compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryParameters that = (AccessoryParameters) o;

        if (mTcpPort != that.mTcpPort) return false;
        if (mAccessoryConnectionType != that.mAccessoryConnectionType) return false;
        if (mAccessoryFamily != that.mAccessoryFamily) return false;
        if (!Arrays.equals(mIdleText, that.mIdleText)) return false;
        if (mLocale != null ? !mLocale.equals(that.mLocale) : that.mLocale != null) return false;
        if (mBluetoothNamePrefix != null ? !mBluetoothNamePrefix.equals(that.mBluetoothNamePrefix) : that.mBluetoothNamePrefix != null)
            return false;
        if (mBluetoothAddressPrefix != null ? !mBluetoothAddressPrefix.equals(that.mBluetoothAddressPrefix) : that.mBluetoothAddressPrefix != null)
            return false;
        if (mSerialPortName != null ? !mSerialPortName.equals(that.mSerialPortName) : that.mSerialPortName != null)
            return false;
        if (mSerialPortSecondaryName != null ? !mSerialPortSecondaryName.equals(that.mSerialPortSecondaryName) : that.mSerialPortSecondaryName != null)
            return false;
        return mTcpRemote != null ? mTcpRemote.equals(that.mTcpRemote) : that.mTcpRemote == null;

    }

    /**
     * Chains fields with multiplier 31, counting null as 0 and idle text by content via
     * Arrays.hashCode; for example, if every field were null and the port 8080, each step keeps
     * result at 0 and the last adds 8080.
     */
    @Override
    public int hashCode() {
        int result = mAccessoryConnectionType != null ? mAccessoryConnectionType.hashCode() : 0;
        result = 31 * result + (mAccessoryFamily != null ? mAccessoryFamily.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mIdleText);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mBluetoothNamePrefix != null ? mBluetoothNamePrefix.hashCode() : 0);
        result = 31 * result + (mBluetoothAddressPrefix != null ? mBluetoothAddressPrefix.hashCode() : 0);
        result = 31 * result + (mSerialPortName != null ? mSerialPortName.hashCode() : 0);
        result = 31 * result + (mSerialPortSecondaryName != null ? mSerialPortSecondaryName.hashCode() : 0);
        result = 31 * result + (mTcpRemote != null ? mTcpRemote.hashCode() : 0);
        result = 31 * result + mTcpPort;
        return result;
    }

    /**
     * Idle text is printed with Arrays.toString so its lines appear; string fields are
     * single-quoted, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "AccessoryParameters{" +
            "mAccessoryConnectionType=" + mAccessoryConnectionType +
            ", mAccessoryFamily=" + mAccessoryFamily +
            ", mIdleText=" + Arrays.toString(mIdleText) +
            ", mLocale=" + mLocale +
            ", mKeepAlive=" + mKeepAlive +
            ", mBluetoothNamePrefix='" + mBluetoothNamePrefix + '\'' +
            ", mBluetoothAddressPrefix='" + mBluetoothAddressPrefix + '\'' +
            ", mSerialPortName='" + mSerialPortName + '\'' +
            ", mSerialPortSecondaryName='" + mSerialPortSecondaryName + '\'' +
            ", mTcpRemote='" + mTcpRemote + '\'' +
            ", mTcpPort=" + mTcpPort +
            '}';
    }
}
