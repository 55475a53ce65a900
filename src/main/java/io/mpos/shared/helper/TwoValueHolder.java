package io.mpos.shared.helper;

import io.mpos.shared.util.Pair;

/**
 * Two values handed around together; the same thing as {@link Pair} under the name its callers use.
 */
public class TwoValueHolder<F, S> extends Pair<F, S> {

    public TwoValueHolder(F first, S second) {
        super(first, second);
    }
}
