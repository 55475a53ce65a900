/*
 * Declares the card reader operation of an accessory; its result reaches the caller through the
 * listener.
 */
package io.mpos.accessories.components.card;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;

/**
 * The card reader of an accessory.
 */
public interface CardComponent extends AccessoryComponent {

    void readCard(ReadCardParameters parameters, ReadCardListener listener);
}
