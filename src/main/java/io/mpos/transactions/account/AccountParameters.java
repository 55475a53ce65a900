/*
 * Builds immutable shopper-account parameters through a chain of small builder classes, each step
 * fixing one more value. Builder chooses the branch: alternativePaymentMethod leads to alipay or
 * weChatPay, which fix the scheme and then take a source and an identifier. token leads to
 * cybersource, which fixes the scheme and sets the source itself. Both branches end in
 * FinalBuilder, whose build is the only caller of the private constructor.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

/**
 * The shopper account a transaction is paid from: an alternative payment method account (Alipay,
 * WeChat Pay) or a stored token. Built with {@link Builder}.
 */
public class AccountParameters {

    private final PaymentDetailsScheme scheme;
    private final PaymentDetailsSource source;
    private final String shopperAccountIdentifier;

    /**
     * Private, so outside code gets instances only through FinalBuilder.build; no argument is
     * checked, so a null identifier is stored as given.
     */
    private AccountParameters(PaymentDetailsScheme scheme, PaymentDetailsSource source, String shopperAccountIdentifier) {
        this.scheme = scheme;
        this.source = source;
        this.shopperAccountIdentifier = shopperAccountIdentifier;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    public String getShopperAccountIdentifier() {
        return shopperAccountIdentifier;
    }

    @Override
    public String toString() {
        // The identifier is printed in full between single quotes, so a null identifier shows as
        // 'null'.
        return "AccountParameters{scheme=" + scheme + ", source=" + source + ", shopperAccountIdentifier='"
                + shopperAccountIdentifier + "'}";
    }

    /**
     * Holds no state, so one instance can start any number of separate builds.
     */
    public static class Builder {

        public AlternativePaymentMethodBuilder alternativePaymentMethod() {
            return new AlternativePaymentMethodBuilder();
        }

        public TokenBuilder token() {
            return new TokenBuilder();
        }
    }

    public static class AlternativePaymentMethodBuilder {

        public ShopperAccountBuilder alipay() {
            return new ShopperAccountBuilder(PaymentDetailsScheme.ALIPAY);
        }

        public ShopperAccountBuilder weChatPay() {
            return new ShopperAccountBuilder(PaymentDetailsScheme.WECHAT_PAY);
        }
    }

    public static class ShopperAccountBuilder {

        private final PaymentDetailsScheme scheme;

        ShopperAccountBuilder(PaymentDetailsScheme scheme) {
            this.scheme = scheme;
        }

        /**
         * On this path the caller chooses the source, whereas the token path fixes it.
         */
        public FinalBuilder shopperAccountIdentifier(PaymentDetailsSource source, String shopperAccountIdentifier) {
            return new FinalBuilder(scheme, source, shopperAccountIdentifier);
        }
    }

    public static class TokenBuilder {

        public TokenAccountBuilder cybersource() {
            return new TokenAccountBuilder(PaymentDetailsScheme.CYBERSOURCE_TOKEN);
        }
    }

    public static class TokenAccountBuilder {

        private final PaymentDetailsScheme scheme;

        TokenAccountBuilder(PaymentDetailsScheme scheme) {
            this.scheme = scheme;
        }

        public FinalBuilder shopperAccountIdentifier(String shopperAccountIdentifier) {
            // The token path takes no source, so it is always set to PaymentDetailsSource.UNKNOWN.
            return new FinalBuilder(scheme, PaymentDetailsSource.UNKNOWN, shopperAccountIdentifier);
        }
    }

    /**
     * Both branches end here; each build call creates a new AccountParameters from the same three
     * values.
     */
    public static class FinalBuilder {

        private final PaymentDetailsScheme scheme;
        private final PaymentDetailsSource source;
        private final String shopperAccountIdentifier;

        FinalBuilder(PaymentDetailsScheme scheme, PaymentDetailsSource source, String shopperAccountIdentifier) {
            this.scheme = scheme;
            this.source = source;
            this.shopperAccountIdentifier = shopperAccountIdentifier;
        }

        public AccountParameters build() {
            return new AccountParameters(scheme, source, shopperAccountIdentifier);
        }
    }
}
