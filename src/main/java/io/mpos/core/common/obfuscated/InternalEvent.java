package io.mpos.core.common.obfuscated;

/**
 * An event of the provider's internal event queue. The queue hands each event to every registered
 * listener of its kind (or keeps it until one registers), and the event calls the listener
 * method that matches what happened.
 */
public abstract class InternalEvent<L> {

    public abstract void dispatch(L listener);
}
