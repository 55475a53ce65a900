/*
 * JSON-mapped container that groups transaction, receipt and periodic terminal update sub-objects
 * with a locale string. Jackson reads the nested objects from the keys "transactions", "receipt"
 * and "periodical-terminal-update" instead of the field names.
 */
package io.sydatra.payserver.server.service.setup.config.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * General settings for device independent configurations
 */
public class Settings {

    /**
     * Created up front, so input without this key still gives a non-null object whose flags are
     * both false.
     */
    @JsonProperty("transactions")
    private TransactionsSettings transactionsSettings = new TransactionsSettings();

    /**
     * Has no JsonProperty annotation, so Jackson maps it by its property name, and it stays null
     * when absent.
     */
    private String locale;

    /**
     * Defaulted to an empty instance, so the getter is non-null when the key is missing from the
     * input.
     */
    @JsonProperty("receipt")
    private ReceiptSettings receiptSettings = new ReceiptSettings();

    /**
     * Also defaulted up front, like the receipt and transaction settings, for input that omits the
     * key.
     */
    @JsonProperty("periodical-terminal-update")
    private PeriodicalTerminalUpdateSettings periodicalTerminalUpdateSettings = new PeriodicalTerminalUpdateSettings();

    public TransactionsSettings getTransactionsSettings() {
        return transactionsSettings;
    }

    public void setTransactionsSettings(TransactionsSettings transactionsSettings) {
        this.transactionsSettings = transactionsSettings;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public ReceiptSettings getReceiptSettings() {
        return receiptSettings;
    }

    public void setReceiptSettings(ReceiptSettings receiptSettings) {
        this.receiptSettings = receiptSettings;
    }

    public PeriodicalTerminalUpdateSettings getPeriodicalTerminalUpdateSettings() {
        return periodicalTerminalUpdateSettings;
    }

    public void setPeriodicalTerminalUpdateSettings(PeriodicalTerminalUpdateSettings periodicalTerminalUpdateSettings) {
        this.periodicalTerminalUpdateSettings = periodicalTerminalUpdateSettings;
    }
}
