/*
 * Mutable holder for an accessory update requirement: a status plus the set of components the
 * update affects. Components can be replaced as a whole or added and removed one at a time, and
 * affects tests membership. Equality and hashing use both the status and the component set.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;

import java.util.EnumSet;

public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus mAccessoryUpdateRequirementStatus;
    /**
     * The set is stored and returned by reference, not copied, so changes made through this object
     * and through the caller's set affect each other.
     */
    EnumSet<AccessoryUpdateRequirementComponent> mAccessoryUpdateRequirementComponent;

    public DefaultAccessoryUpdateRequirement(final AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus, final EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
        mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    @Override
    public AccessoryUpdateRequirementStatus getUpdateRequirementStatus() {
        return mAccessoryUpdateRequirementStatus;
    }

    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return mAccessoryUpdateRequirementComponent;
    }

    public void setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus) {
        mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
    }

    public void setAccessoryUpdateRequirementComponent(EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    public void addRequiredComponent(AccessoryUpdateRequirementComponent component) {
        // Requires a non-null set: if null was passed in, add, remove and affects throw
        // NullPointerException.
        mAccessoryUpdateRequirementComponent.add(component);
    }

    public void removeRequiredComponent(AccessoryUpdateRequirementComponent component) {
        // Removing a component that is absent leaves the set unchanged.
        mAccessoryUpdateRequirementComponent.remove(component);
    }

    public boolean affects(AccessoryUpdateRequirementComponent component) {
        // For example, with a set holding one component, affects returns true for that component
        // and false for every other.
        return mAccessoryUpdateRequirementComponent.contains(component);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultAccessoryUpdateRequirement)) return false;

        DefaultAccessoryUpdateRequirement that = (DefaultAccessoryUpdateRequirement) o;

        // EnumSet equality compares membership, so two sets holding the same components are equal
        // regardless of how they were built.
        if (mAccessoryUpdateRequirementComponent != null ? !mAccessoryUpdateRequirementComponent.equals(that.mAccessoryUpdateRequirementComponent) : that.mAccessoryUpdateRequirementComponent != null)
            return false;
        // Enum constants are singletons, so identity comparison is enough and also handles null.
        if (mAccessoryUpdateRequirementStatus != that.mAccessoryUpdateRequirementStatus)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, which keeps the hash consistent with the null-safe equals.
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
