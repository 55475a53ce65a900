/*
 * Combines a separate success listener and failure listener into one object that carries both
 * callbacks.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError

object GenericOperationSuccessFailureListenerFactory {

    @JvmStatic
    fun <O, D> genericOperationSuccessFailureListener(
        onSuccess: GenericOperationSuccessListener<O, D>,
        onFailure: GenericOperationFailureListener<O>
    ): GenericOperationSuccessFailureListener<O, D> {
        // The returned object holds no state; each callback passes the operator and payload
        // unchanged to the matching wrapped listener.
        return object: GenericOperationSuccessFailureListener<O, D> {
            override fun onOperationSuccess(operator: O, data: D) {
                onSuccess.onOperationSuccess(operator, data)
            }

            override fun onOperationFailure(operator: O, error: MposError) {
                onFailure.onOperationFailure(operator, error)
            }
        }
    }
}
