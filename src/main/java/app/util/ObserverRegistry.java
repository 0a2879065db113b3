/*
 * Indexes observer methods by event kind and calls them by reflection. The constructor keeps the
 * given method-to-kind map and builds from it the reverse lists of methods for each kind, and
 * notifyObservers takes one such list and invokes each method on a target.
 */
package app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ObserverRegistry {
	public final HashMap<ObserverMethod, EventKind> kindByMethod;
	public final HashMap<EventKind, List<ObserverMethod>> methodsByKind;

	/**
	 * The order within each list follows the map's iteration order, which HashMap does not define.
	 */
	public ObserverRegistry(HashMap<ObserverMethod, EventKind> map) {
		kindByMethod = map;
		methodsByKind = new HashMap<>();
		for (Map.Entry<ObserverMethod, EventKind> entry : map.entrySet()) {
			EventKind eventKind = entry.getValue();
			List<ObserverMethod> methods = methodsByKind.get(eventKind);
			if (methods == null) {
				methods = new ArrayList<>();
				methodsByKind.put(eventKind, methods);
			}
			methods.add(entry.getKey());
		}
	}

	/**
	 * Walks the list from last to first, and callType picks zero, one (event) or two (event, kind)
	 * arguments, while other values call nothing. The first failure is reported and stops the
	 * remaining observers, and a null list calls none.
	 */
	public static void notifyObservers(List<ObserverMethod> observers,
									   androidx.lifecycle.LifecycleOwner event, EventKind eventKind, ObserverTarget target) {
		int size = observers != null ? observers.size() : 0;
		for (int i = size - 1; i >= 0; i--) {
			ObserverMethod observer = observers.get(i);
			Method method = observer.method;
			try {
				switch (observer.callType) {
					case 0:
						method.invoke(target, (Object[]) null);
						break;
					case 1:
						method.invoke(target, event);
						break;
					case 2:
						method.invoke(target, event, eventKind);
						break;
				}
			} catch (InvocationTargetException e) {
				Failures.failWithCause("Failed to call observer method", e.getCause());
				return;
			} catch (IllegalAccessException e2) {
				ErrorReporter.report(e2);
				return;
			}
		}
	}
}
