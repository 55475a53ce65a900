package io.mpos.shared.accessories.modules.listener;

/**
 * Told when an operation that hands back no result has finished.
 */
public interface EmptySuccessListener {
    void onOperationSuccess();
}
