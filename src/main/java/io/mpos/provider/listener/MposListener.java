package io.mpos.provider.listener;

/**
 * The common type of the listeners a provider reports to.
 */
public interface MposListener {
}
