/*
 * Login outcome: API token, then merchant shortcode, or an MposError.
 */
package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

public interface AccountProcessorLoginListener {
    void success(String apiToken, String merchantShortcode);
    void failure(MposError error);
}
