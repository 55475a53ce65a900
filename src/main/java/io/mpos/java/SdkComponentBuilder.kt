/*
 * Assembles the SDK's dependency component builder with Java-platform modules for platform
 * tooling, device information, assets, event dispatch and feature-toggle storage; Mpos calls it
 * once and adds the build type before building.
 */
package io.mpos.java

import io.mpos.java.core.obfuscated.AssetsLoaderModule
import io.mpos.java.core.obfuscated.JavaDeviceInformationModule
import io.mpos.java.core.obfuscated.JavaEventDispatcherModule
import io.mpos.java.core.obfuscated.JavaPlatformToolkitModule
import io.mpos.java.core.obfuscated.StorageModule
import io.mpos.shared.provider.di.component.DaggerSdkComponent
import io.mpos.shared.provider.di.component.SdkComponent

/**
 * Returns an unbuilt builder, so callers can still set further values such as the build type.
 */
fun createJavaSdkComponentBuilder(): SdkComponent.Builder =
        DaggerSdkComponent
                .builder()
                .platformToolkitModule(JavaPlatformToolkitModule())
                .deviceInformationModule(JavaDeviceInformationModule())
                .assetsHandlerModule(AssetsLoaderModule())
                .eventDispatcherModule(JavaEventDispatcherModule())
                .featureToggleManagerProviderModule(StorageModule())
