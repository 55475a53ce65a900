/*
 * Dagger factory for CardSchemeResolver. Being stateless, it shares one instance through
 * getInstance(), while get() builds a new resolver on each call.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FormatterFactory implements Factory<CardSchemeResolver> {
  public CardSchemeResolver createFormatter() {
    return newFormatter();
  }

  public static FormatterFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static CardSchemeResolver newFormatter() {
    return new CardSchemeResolver();
  }

  @Override
  public CardSchemeResolver get() {
    return createFormatter();
  }

  /**
   * The JVM initialises this holder on the first getInstance() call, so the shared instance is
   * created lazily and exactly once.
   */
  private static final class SingletonHolder {
    private static final FormatterFactory INSTANCE = new FormatterFactory();
  }
}
