/*
 * Supplies an AccessoryUpdateTracker by calling
 * PeriodicalUpdatePluginModule.accessoryUpdateTrackerPlugin$mpos_core. The result is the same type
 * the PeriodicalUpdateRunner factory in this package takes as its tracker plugin. So this binding
 * is one of the inputs that runner is built from.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;

/**
 * Singleton scope appears only as metadata. The factory keeps no reference to a built tracker, and
 * repeated get() calls go back to the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory implements Factory<AccessoryUpdateTracker> {
  private final PeriodicalUpdatePluginModule module;

  private PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(PeriodicalUpdatePluginModule module) {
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

  public static AccessoryUpdateTracker accessoryUpdateTrackerPlugin$mpos_core(PeriodicalUpdatePluginModule instance) {
    // A null tracker from the module causes a NullPointerException here, so the runner never
    // receives a null plugin through this path.
    return Preconditions.checkNotNullFromProvides(instance.accessoryUpdateTrackerPlugin$mpos_core());
  }
}
