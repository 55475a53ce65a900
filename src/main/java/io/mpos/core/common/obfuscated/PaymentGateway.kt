/*
 * Fixes the generic Gateway to AccessoryCommand and AccessoryEvent type arguments and declares
 * nothing further.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

internal interface PaymentGateway : Gateway<AccessoryCommand, AccessoryEvent>
