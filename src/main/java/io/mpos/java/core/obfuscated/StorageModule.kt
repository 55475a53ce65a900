/*
 * Supplies the feature-toggle manager module with a StorageJava instance, creating a new one on
 * each call.
 */
package io.mpos.java.core.obfuscated

import io.mpos.featuretoggles.Storage
import io.mpos.java.shared.featuretoggles.gateway.storage.StorageJava
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule

class StorageModule : FeatureToggleManagerProviderModule() {

    override fun storage(): Storage = StorageJava()

}
