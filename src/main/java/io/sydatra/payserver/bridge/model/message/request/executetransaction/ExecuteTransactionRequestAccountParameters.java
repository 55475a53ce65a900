/*
 * Describes the shopper account used to pay through an alternative method or a token, and converts
 * it from and to the SDK's AccountParameters. The static factory copies identifier, source and
 * scheme out of an SDK object. asSdkAccountParameters rebuilds an SDK object by choosing a builder
 * path from the scheme. Validation requires a non-blank identifier and a scheme, while source may
 * be null.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.account.AccountParameters;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class ExecuteTransactionRequestAccountParameters {
    @NotBlank
    private String shopperAccountIdentifier;
    private PaymentDetailsSource source;
    @NotNull
    private PaymentDetailsScheme scheme;

    /**
     * Copies the three values through the setters without checking them, so the result fails
     * validation if the SDK object had a blank identifier or no scheme.
     */
    public static ExecuteTransactionRequestAccountParameters createExecuteTransactionAccountRequestParameters(AccountParameters sdkAccountParameters) {
        ExecuteTransactionRequestAccountParameters executeTransactionRequestAccountParameters =
                new ExecuteTransactionRequestAccountParameters();

        executeTransactionRequestAccountParameters
                .setShopperAccountIdentifier(sdkAccountParameters.getShopperAccountIdentifier());

        executeTransactionRequestAccountParameters.setSource(sdkAccountParameters.getSource());
        executeTransactionRequestAccountParameters.setScheme(sdkAccountParameters.getScheme());
        return executeTransactionRequestAccountParameters;
    }

    public String getShopperAccountIdentifier() {
        return shopperAccountIdentifier;
    }

    public void setShopperAccountIdentifier(String shopperAccountIdentifier) {
        this.shopperAccountIdentifier = shopperAccountIdentifier;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    public void setSource(PaymentDetailsSource source) {
        this.source = source;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public AccountParameters asSdkAccountParameters() {
        // Switching on a null scheme throws NullPointerException before any case is tried.
        switch (scheme) {
            case ALIPAY:
                return new AccountParameters.Builder()
                        .alternativePaymentMethod().alipay()
                        .shopperAccountIdentifier(source, shopperAccountIdentifier)
                        .build();
            case WECHAT_PAY:
                return new AccountParameters.Builder()
                        .alternativePaymentMethod().weChatPay()
                        .shopperAccountIdentifier(source, shopperAccountIdentifier)
                        .build();
            // The token path passes only the identifier; source is ignored here, unlike the two
            // alternative payment method cases above.
            case CYBERSOURCE_TOKEN:
                return new AccountParameters.Builder()
                        .token().cybersource()
                        .shopperAccountIdentifier(shopperAccountIdentifier)
                        .build();
            // Any other scheme ends in IllegalArgumentException naming that scheme.
            default:
                throw new IllegalArgumentException("Execute transaction request cannot be created with "
                        + scheme + " account parameters.");
        }
    }
}
