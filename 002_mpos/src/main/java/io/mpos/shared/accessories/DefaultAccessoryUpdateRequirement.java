/*
 * Pairs an update-requirement status with a mutable EnumSet of the components it affects. The set
 * passed to the constructor or the setter is stored without copying, and
 * getUpdateRequirementComponents returns that same set. As a result, addRequiredComponent and
 * removeRequiredComponent change a set that callers may also hold, and what affects reports
 * changes with it. Equality and hashing go by the status together with the contents of the set.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {

    /**
     * Package-private, so code elsewhere in this package can read and replace both fields
     * directly, bypassing the setters.
     */
    AccessoryUpdateRequirementStatus mAccessoryUpdateRequirementStatus;
    EnumSet<AccessoryUpdateRequirementComponent> mAccessoryUpdateRequirementComponent;

    public DefaultAccessoryUpdateRequirement(@NotNull AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus, @NotNull EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        this.mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
        this.mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    @NotNull
    @Override
    public AccessoryUpdateRequirementStatus getUpdateRequirementStatus() {
        return this.mAccessoryUpdateRequirementStatus;
    }

    @NotNull
    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return mAccessoryUpdateRequirementComponent;
    }

    public void setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus) {
        this.mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
    }

    /**
     * add, remove and affects all dereference the stored set, so it must be non-null before any of
     * them is called.
     */
    public void setAccessoryUpdateRequirementComponent(EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        this.mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    public void addRequiredComponent(AccessoryUpdateRequirementComponent requirementComponent) {
        this.mAccessoryUpdateRequirementComponent.add(requirementComponent);
    }

    public void removeRequiredComponent(AccessoryUpdateRequirementComponent requirementComponent) {
        this.mAccessoryUpdateRequirementComponent.remove(requirementComponent);
    }

    /**
     * True when the given component is in the stored set. A component that was added and later
     * removed gives false.
     */
    public boolean affects(AccessoryUpdateRequirementComponent requirementComponent) {
        return this.mAccessoryUpdateRequirementComponent.contains(requirementComponent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can compare equal here, unlike
        // DefaultAccessoryDetails.
        if (!(o instanceof DefaultAccessoryUpdateRequirement)) return false;

        DefaultAccessoryUpdateRequirement that = (DefaultAccessoryUpdateRequirement) o;

        if (mAccessoryUpdateRequirementComponent != null ? !mAccessoryUpdateRequirementComponent.equals(that.mAccessoryUpdateRequirementComponent) : that.mAccessoryUpdateRequirementComponent != null)
            return false;
        // The status is compared by identity, which is correct because it is an enum.
        if (mAccessoryUpdateRequirementStatus != that.mAccessoryUpdateRequirementStatus)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mAccessoryUpdateRequirementStatus != null ? mAccessoryUpdateRequirementStatus.hashCode() : 0;
        result = 31 * result + (mAccessoryUpdateRequirementComponent != null ? mAccessoryUpdateRequirementComponent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryUpdateRequirement{" +
                "mAccessoryUpdateRequirementStatus=" + mAccessoryUpdateRequirementStatus +
                ", mAccessoryUpdateRequirementComponent=" + mAccessoryUpdateRequirementComponent +
                '}';
    }
}
