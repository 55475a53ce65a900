package io.mpos.shared.accessories.modules;

/**
 * Answer to a confirmation request.
 */
public enum InteractionResult {
    YES
}
