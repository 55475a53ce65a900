package io.mpos.provider;

/**
 * A provider that talks to the payment backend.
 */
public interface ProviderWithServerSubsystem extends Provider {
}
