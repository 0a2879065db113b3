/*
 * Edits the g6 message held in the inherited field b, and each mutator calls b() before reading
 * it. setTimestamp sets a flag bit and stores the value, addAllItems appends to the item list,
 * clear replaces the list with in2.e, and getItems returns a read-only view.
 */
package app.util;

import java.util.Collections;
import java.util.List;

public final class ItemListBuilder extends ads_mobile_sdk.au0 {

  public final void setTimestamp(long value) {
    b();
    ads_mobile_sdk.g6 message = (ads_mobile_sdk.g6) this.b;
    // ORing in 1 keeps any other bits that g6.b reports.
    ads_mobile_sdk.g6.d(message, ads_mobile_sdk.g6.b(message) | 1);
    ads_mobile_sdk.g6.f(message, value);
  }

  public final void addAllItems(List list) {
    b();
    ads_mobile_sdk.g6 message = (ads_mobile_sdk.g6) this.b;
    ItemList items = ads_mobile_sdk.g6.c(message);
    // a read-only list is replaced by a mutable copy first
    if (!((ads_mobile_sdk.j) items).a) {
      ads_mobile_sdk.g6.g(message, ItemLists.mutableCopy(items));
    }
    ads_mobile_sdk.au0.a(list, ads_mobile_sdk.g6.c(message));
  }

  public final void clear() {
    b();
    ads_mobile_sdk.g6 message = (ads_mobile_sdk.g6) this.b;
    ads_mobile_sdk.g6.g(message, ads_mobile_sdk.in2.e);
  }

  public final List getItems() {
    return Collections.unmodifiableList(ads_mobile_sdk.g6.c((ads_mobile_sdk.g6) this.b));
  }

  public ItemListBuilder(ads_mobile_sdk.cu0 cu0) {
    super(cu0);
  }

}
