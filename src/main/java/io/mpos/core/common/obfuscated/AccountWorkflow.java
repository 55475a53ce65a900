/*
 * Abortable workflow that additionally accepts account parameters.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.account.AccountParameters;

public interface AccountWorkflow extends AbortableWorkflow {

    void setAccountParameters(AccountParameters parameters);

}
