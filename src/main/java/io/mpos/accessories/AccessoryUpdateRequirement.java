package io.mpos.accessories;

import java.util.EnumSet;

/**
 * Whether an accessory needs an update, and which of its parts.
 */
public interface AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus getUpdateRequirementStatus();

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();
}
