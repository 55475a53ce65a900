/*
 * JSR-330 qualifier kept at runtime so the injector can read it; it can mark fields, parameters
 * and methods to pick one binding among several of the same type.
 */
package io.sydatra.payserver.server.service.sdk.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultSdkProvider {
}
