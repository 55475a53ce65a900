package io.mpos.accessories.vipa;

/**
 * What the VIPA modules tell their accessory beyond the payment accessory's own members: whether a
 * card is in the terminal, as the terminal's card status reports it.
 */
public interface VipaAccessoryApi {
    void setCardPresent(boolean cardPresent);
}
