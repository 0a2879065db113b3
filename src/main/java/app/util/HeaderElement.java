/*
 * Holds one parsed header element: a required name, an optional value and its parameters. It
 * provides value-based equality, hashing and a text form.
 */
package app.util;

public final class HeaderElement implements Cloneable {
    public final String name;
    public final String value;
    public final HeaderParameter[] elements;

    /**
     * A null name fails the argument check. Null params become an empty array, so elements is
     * never null.
     */
    public HeaderElement(String name, String value, HeaderParameter[] params) {
        Args.checkNotNull(name, "Name");
        this.name = name;
        this.value = value;
        if (params != null) {
            this.elements = params;
        } else {
            this.elements = new HeaderParameter[0];
        }
    }

    /**
     * Compares names ignoring case and returns the first match, or null when there is none.
     */
    public final HeaderParameter findElement(String name) {
        for (HeaderParameter element : this.elements) {
            if (element.getName().equalsIgnoreCase(name)) {
                return element;
            }
        }

        return null;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final boolean equals(Object that_obj) {
        if (this == that_obj) {
            return true;
        }
        if (!(that_obj instanceof HeaderElement)) {
            return false;
        }
        HeaderElement that = (HeaderElement) that_obj;
        return this.name.equals(that.name) &&
                EqualityUtils.sameValue(this.value, that.value) &&
                EqualityUtils.sameArray(this.elements, that.elements);
    }

    @Override
    public final int hashCode() {
        // Starts at 17 and folds in the name, the value and each parameter in order, the same
        // fields that equals compares.
        int hash = 17;
        hash = EqualityUtils.hash(hash, this.name);
        hash = EqualityUtils.hash(hash, this.value);
        for (HeaderParameter element : this.elements) {
            hash = EqualityUtils.hash(hash, element);
        }
        return hash;
    }

    @Override
    public final String toString() {
        // Example: name a, value b and no parameters give a=b. Each parameter adds a semicolon and
        // a space before its own text.
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.name);
        if (this.value != null) {
            buffer.append("=");
            buffer.append(this.value);
        }
        for (HeaderParameter parm : this.elements) {
            buffer.append("; ");
            buffer.append(parm);
        }
        return buffer.toString();
    }

}
