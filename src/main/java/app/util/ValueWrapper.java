/*
 * Abstract wrapper whose equality, hash and string form all come from the Value returned by
 * getDelegate. Wrappers of any two subclasses are equal when their delegates are equal, which
 * keeps equals and hashCode consistent.
 */
package app.util;

public abstract class ValueWrapper {

    public ValueWrapper() {
    }

    public abstract Value getDelegate();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ValueWrapper)) {
            return false;
        }
        ValueWrapper wrapper = (ValueWrapper) obj;
        return getDelegate().equals(wrapper.getDelegate());
    }

    @Override
    public final int hashCode() {
        return getDelegate().hashCode();
    }

    @Override
    public final String toString() {
        return getDelegate().toString();
    }

    public ValueWrapper(int unused) {
    }
}
