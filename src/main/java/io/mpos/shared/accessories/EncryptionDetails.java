/*
 * Holds four EncryptionDetailsState values for an accessory: SRED, PIN, generic, and key updates.
 * The no-argument constructor leaves all four UNKNOWN. The three-argument form sets key updates to
 * READY. Key updates has no setter, so it is fixed once the object is constructed, while the other
 * three states can be changed later.
 */
package io.mpos.shared.accessories;

public class EncryptionDetails {
    /**
     * These UNKNOWN defaults survive only with the no-argument constructor. The other constructors
     * overwrite them and accept null.
     */
    private EncryptionDetailsState mSredState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mPinState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mGenericState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mKeyUpdates = EncryptionDetailsState.UNKNOWN;

    public EncryptionDetails() {
    }

    public EncryptionDetails(EncryptionDetailsState sredState, EncryptionDetailsState pinState, EncryptionDetailsState genericState, EncryptionDetailsState keyUpdatesState) {
        this.mSredState = sredState;
        this.mPinState = pinState;
        this.mGenericState = genericState;
        this.mKeyUpdates = keyUpdatesState;
    }

    public EncryptionDetails(EncryptionDetailsState sredState, EncryptionDetailsState pinState, EncryptionDetailsState genericState) {
        this(sredState, pinState, genericState, EncryptionDetailsState.READY);
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setSredState(EncryptionDetailsState mSredState) {
        this.mSredState = mSredState;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public void setPinState(EncryptionDetailsState mPinState) {
        this.mPinState = mPinState;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    /**
     * Only the constructors set this value, since there is no matching setter.
     */
    public EncryptionDetailsState getKeyUpdates() {
        return mKeyUpdates;
    }

    public void setGenericState(EncryptionDetailsState mGenericState) {
        this.mGenericState = mGenericState;
    }

    @Override
    public String toString() {
        return "EncryptionDetails{" +
                "mSredState=" + mSredState +
                ", mPinState=" + mPinState +
                ", mGenericState=" + mGenericState +
                ", mKeyUpdates=" + mKeyUpdates+
                '}';
    }
}
