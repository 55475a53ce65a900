/*
 * Supplies the AccessoryUpdateTracker binding by calling accessoryUpdateTrackerPlugin$mpos_core on
 * the held PeriodicalUpdatePluginModule and rejecting a null result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;

/**
 * The singleton scope is only recorded here as metadata. get() itself keeps no cached instance, so
 * whether one tracker is reused depends on how the caller wraps this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory implements Factory<AccessoryUpdateTracker> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(
      PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public AccessoryUpdateTracker get() {
    return accessoryUpdateTrackerPlugin$mpos_core(module);
  }

  public static PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(module);
  }

  public static AccessoryUpdateTracker accessoryUpdateTrackerPlugin$mpos_core(
      PeriodicalUpdatePluginModule instance) {
    // Throws a NullPointerException if the module method returns null, so callers never receive a
    // null tracker.
    return Preconditions.checkNotNullFromProvides(instance.accessoryUpdateTrackerPlugin$mpos_core());
  }
}
