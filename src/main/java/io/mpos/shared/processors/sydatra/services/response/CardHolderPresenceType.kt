package io.mpos.shared.processors.sydatra.services.response

/**
 * How the cardholder took part in a card-not-present (MOTO) payment; sent by constant name.
 */
enum class CardHolderPresenceType {
    MAIL_ORDER,
    TELEPHONE_ORDER
}
