/*
 * Parses a "major.minor" string once, in the constructor, into two ints and exposes the major
 * part; toString rebuilds the normalised form.
 */
package io.sydatra.payserver.bridge.model.validation.custom;

/**
 * A protocol version "major.minor", for example "1.3". A missing minor part reads as 0.
 */
class ProtocolVersion {

    private final int major;
    private final int minor;

    ProtocolVersion(String version) {
        if (version == null) {
            throw new IllegalArgumentException("The protocol version must not be null");
        }
        // Surrounding spaces are trimmed first; "2" yields 2.0, "1.3.7" yields 1.3, and an empty
        // or non-numeric part makes parseInt throw NumberFormatException.
        String[] parts = version.trim().split("\\.");
        this.major = Integer.parseInt(parts[0]);
        this.minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    int getMajor() {
        return major;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
