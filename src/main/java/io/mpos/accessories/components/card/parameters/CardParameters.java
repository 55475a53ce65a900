package io.mpos.accessories.components.card.parameters;

/**
 * Entry point for the parameters of card reader operations.
 */
public class CardParameters {

    public static class Builder {

        public ReadCardParameters.Builder readCard() {
            return new ReadCardParameters.Builder();
        }
    }
}
