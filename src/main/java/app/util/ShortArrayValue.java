/*
 * ValueBase holding a short array, stored through ArrayCopier.copy when constructed.
 */
package app.util;

public final class ShortArrayValue extends ValueBase
{
    public final short[] values;

    public ShortArrayValue(short[] _values) {
        super(0, true);
        values = ArrayCopier.copy(_values);
    }
}
