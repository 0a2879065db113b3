/*
 * Creates empty enum collections from a reflected generic type: kind 0 gives an EnumMap, any other
 * kind an EnumSet, keyed by the type's first type argument.
 */
package app.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.EnumSet;

public final class CollectionFactory implements InstanceFactory {
  public final int kind; public final Type type;

  @SuppressWarnings("unchecked")
  @Override public final Object construct() {
    // Only a ParameterizedType whose first argument is a Class works, e.g. EnumSet<Color> gives
    // EnumSet.noneOf(Color.class); a raw type or a wildcard or type-variable argument goes to
    // ErrorReporter.fail, and null is returned if fail returns.
    switch(kind) { case 0:
        Type type = this.type;
        if (type instanceof ParameterizedType) {
          Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
          if (elementType instanceof Class) {
            return new EnumMap((Class) elementType);
          } else {
            ErrorReporter.fail(type, "Invalid EnumMap type: ");
          }
        } else {
          ErrorReporter.fail(type, "Invalid EnumMap type: ");
        }

      return null;
      default:
        Type type0 = this.type;
        if (type0 instanceof ParameterizedType) {
          Type elementType = ((ParameterizedType) type0).getActualTypeArguments()[0];
          if (elementType instanceof Class) {
            return EnumSet.noneOf((Class) elementType);
          } else {
            ErrorReporter.fail(type0, "Invalid EnumSet type: ");
          }
        } else {
          ErrorReporter.fail(type0, "Invalid EnumSet type: ");
        }
        return null;
    }
  }

  public CollectionFactory(Type type, int i) { this.kind = i; this.type = type; }
  
}
