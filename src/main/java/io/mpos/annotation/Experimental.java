package io.mpos.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to mark experimental, unstable features in the public API.
 * <p>
 * Features, classes or methods marked with {@code @Experimental} may be subject
 * to changes or removal.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.CONSTRUCTOR,
        ElementType.METHOD, ElementType.FIELD})
@Documented
public @interface Experimental {
}
