/*
 * Empty marker interface; it declares no methods or constants.
 */
package io.mpos.core.common.obfuscated;

public interface StepData {

}
