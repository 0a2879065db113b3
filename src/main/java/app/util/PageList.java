/*
 * A random-access list that can return one numbered page of itself through slice.
 */
package app.util;

import java.util.List;
import java.util.RandomAccess;

public interface PageList<E> extends List<E>, RandomAccess {
	PageList<E> slice(int pageNo);
}
