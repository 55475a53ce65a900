package io.mpos.accessories.vipa.obfuscated

/**
 * Keys of the card application's configuration file (cardapp.cfg) that the SDK reads. The names
 * are the keys as written in the file.
 */
enum class VipaConfigKey {
    APP_SEL_DISP_EXTERNAL,
    ONLINE_PIN_PART_OF_EMV_TRANS,
    PW_FULL_REFUND_TRANSACTION,
    PW_SUPPORTED_LANGUAGES_LIST
}
