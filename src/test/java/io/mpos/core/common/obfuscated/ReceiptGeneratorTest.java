/*
 * Checks that receipts report an included tip only when the transaction details carry one. An
 * accepted 12.50 EUR charge gets a customer receipt before and after an included tip of 2.50 is
 * set. After the tip is set, the merchant receipt is checked as well. Locale.UK selects the
 * localization loaded from the assets.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.mpos.java.shared.JavaAssetsLoader;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ReceiptGeneratorTest {

    @Test
    void receiptsOfATransactionWithAnIncludedTipReportTheTip() {
        // The assets loader is set before the localization is read from the assets in the next
        // line.
        AssetsHandler.init(new JavaAssetsLoader());
        ReceiptLocalization localization = new ReceiptLocalizationLoader(AssetsHandler.getInstance()).loadReceiptLocalization(Locale.UK);
        ReceiptGenerator generator = new ReceiptGenerator(Locale.UK, localization, new OfflineConfiguration());
        DefaultTransaction transaction = new DefaultTransaction(new BigDecimal("12.50"), Currency.EUR, TransactionType.CHARGE);
        transaction.setStatus(TransactionStatus.ACCEPTED);
        // No tip amount has been set yet, so the flag must be false.
        assertFalse(generator.createCustomerReceipt(transaction).isTipIncluded());

        ((DefaultTransactionDetails) transaction.getDetails()).setIncludedTipAmount(new BigDecimal("2.50"));
        // Same generator and same transaction as above: only the tip amount has changed since the
        // false result.
        assertTrue(generator.createCustomerReceipt(transaction).isTipIncluded());
        assertTrue(generator.createMerchantReceipt(transaction).isTipIncluded());
    }
}
