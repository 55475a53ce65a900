package io.mpos.accessories.components;

import io.mpos.errors.MposError;

/**
 * The failure callback shared by the listeners of accessory component interactions.
 */
public interface ErrorListener {

    void failure(MposError error);
}
