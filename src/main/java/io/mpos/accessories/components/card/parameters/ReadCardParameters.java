package io.mpos.accessories.components.card.parameters;

public class ReadCardParameters {

    private boolean mShowIdleScreen;

    /**
     * Private, so an instance is only made through the Builder-taking constructor.
     */
    private ReadCardParameters() {
    }

    public ReadCardParameters(Builder builder) {
        mShowIdleScreen = builder.showIdleScreen;
    }

    public boolean isShowIdleScreen() {
        return mShowIdleScreen;
    }

    /**
     * Builder of the {@link ReadCardParameters}.
     */
    public static class Builder {
        /**
         * Defaults to true, so the idle screen is shown unless the builder turns it off.
         */
        boolean showIdleScreen = true;

        /**
         * Called to show the Idle screen before reading the card. Default value is <code>true</code>.
         */
        public Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        public ReadCardParameters build() {
            return new ReadCardParameters(this);
        }
    }
}
