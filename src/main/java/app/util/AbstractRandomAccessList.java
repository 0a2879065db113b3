/*
 * Abstract list base that joins its superclass with RandomAccess and ModifiableList and declares
 * no members of its own.
 */
package app.util;

import java.util.RandomAccess;

public abstract class AbstractRandomAccessList extends ads_mobile_sdk.j implements RandomAccess, ModifiableList {

}
