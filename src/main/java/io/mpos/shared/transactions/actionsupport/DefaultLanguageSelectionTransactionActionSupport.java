package io.mpos.shared.transactions.actionsupport;

import io.mpos.transactions.actionsupport.LanguageSelectionTransactionActionSupport;

import java.util.List;
import java.util.Locale;

/**
 * Offers the languages the card and terminal both support for the language selection action.
 */
public class DefaultLanguageSelectionTransactionActionSupport implements LanguageSelectionTransactionActionSupport {

    private final List<Locale> mSupportedLanguages;

    public DefaultLanguageSelectionTransactionActionSupport(List<Locale> supportedLanguages) {
        mSupportedLanguages = supportedLanguages;
    }

    @Override
    public List<Locale> getSupportedLanguages() {
        return mSupportedLanguages;
    }
}
