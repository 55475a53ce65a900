package io.mpos.transactions.actionsupport;

import java.util.List;
import java.util.Locale;

/**
 * The languages to choose from.
 */
public interface LanguageSelectionTransactionActionSupport extends TransactionActionSupport {

    List<Locale> getSupportedLanguages();
}
