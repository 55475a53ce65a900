/*
 * Mail or telephone order kind, passed to MotoStrategy when choosing CVV input behaviour.
 */
package io.mpos.accessories.components.interaction.moto

enum class MotoType {
    MAIL_ORDER,
    TELEPHONE_ORDER
}
