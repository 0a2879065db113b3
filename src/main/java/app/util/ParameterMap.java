/*
 * Keeps named parameters in a ConcurrentHashMap. A null name is ignored, a null value removes the
 * name, and each setter returns this for chaining.
 */
package app.util;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParameterMap extends ParameterBase implements Serializable, Cloneable {
  /**
   * Keys are parameter names and values are the stored objects. ConcurrentHashMap accepts no
   * nulls, which is why setParameter filters them out.
   */
  public ConcurrentHashMap parameters;

  public ParameterMap() {
    super(0);
    this.parameters = new ConcurrentHashMap();
  }

  @Override
  public HttpParameters setParameter(Object parameter, String name) {
    if (name == null) {
      return this;
    }
    if (parameter != null) {
      this.parameters.put(name, parameter);
    } else {
      this.parameters.remove(name);
    }
    return this;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    ParameterMap parameterMap = (ParameterMap) super.clone();
    // the clone gets its own map, else both would share one
    parameterMap.parameters = new ConcurrentHashMap();
    for (Object item : this.parameters.entrySet()) {
      Map.Entry<String, Object> mapentry;
      mapentry = (Map.Entry<String, Object>) item;
      String name = (String) mapentry.getKey();
      // Copying through setParameter applies the same null rules to the clone's entries.
      parameterMap.setParameter(mapentry.getValue(), name);
    }
    return parameterMap;
  }

  @Override
  public Object getParameter(String name) {
    return this.parameters.get(name);
  }

  @Override
  public final String toString() {
    // The map prints in its own format, for example "[parameters={a=1}]".
    return "[parameters=" + this.parameters + "]";
  }
}
