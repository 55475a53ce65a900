/*
 * Base for comparable accessory software versions: subclasses split the stored string into integer
 * parts, compareTo orders versions part by part, and the relational helpers are built on
 * compareTo.
 */
package io.mpos.accessories;

public abstract class AccessorySoftwareVersion<T extends AccessorySoftwareVersion<T>> implements Comparable<T> {
    protected String version;

    public AccessorySoftwareVersion(String version) {
        this.version = version;
    }

    public String getSoftwareVersion() {
        return version;
    }

    /**
     * Elements must be non-null, because compareTo calls equals on them.
     */
    protected abstract Integer[] getVersionParts();


    /**
     * The first differing part decides by subtraction, e.g. [1,4,0] vs [1,3,9] gives 1; if one
     * list is a prefix of the other, the longer wins, so [1,2] vs [1,2,3] gives -1.
     */
    @Override
    public int compareTo(T o) {
        Integer[] thisVersionParts = getVersionParts();
        Integer[] oVersionParts = o.getVersionParts();

        int index = 0;
        while (index < thisVersionParts.length &&
                index < oVersionParts.length &&
                thisVersionParts[index].equals(oVersionParts[index])) {
            index++;
        }

        if (index < thisVersionParts.length && index < oVersionParts.length) {
            return thisVersionParts[index] - oVersionParts[index];
        }

        return thisVersionParts.length - oVersionParts.length;
    }

    public boolean isGreaterThan(T o) {
        return compareTo(o) > 0;
    }

    public boolean isGreaterThanOrEqualTo(T o) {
        return isGreaterThan(o) || compareTo(o) == 0;
    }

    public boolean isLowerThan(T o) {
        return !isGreaterThanOrEqualTo(o);
    }

    public boolean isLowerThanOrEqualTo(T o) {
        return !isGreaterThan(o);
    }

    @Override
    public String toString() {
        return "AccessorySoftwareVersion{" +
                "version='" + version + '\'' +
                '}';
    }
}
