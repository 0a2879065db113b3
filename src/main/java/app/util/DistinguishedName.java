/*
 * Parses one relative distinguished name whose attribute-value assertions are joined by '+', and
 * compares names through a canonical form. The constructor splits the text on qualifying '+'
 * characters and parses each piece into an AttributeValue; getCanonicalString sorts those pieces,
 * joins them and caches the result, which equals and hashCode both rely on.
 */
package app.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DistinguishedName {
    public final AttributeValue[] avas;
    /**
     * Filled lazily; volatile so a string cached by one thread is seen by others, while concurrent
     * first calls just build it more than once.
     */
    public volatile String cachedString;

    @SuppressWarnings("unchecked")
    public DistinguishedName(String str) {
        Map atts = Collections.EMPTY_MAP;

        List<AttributeValue> avaList = new ArrayList<AttributeValue>(3);

        // A '"' is counted when it starts the scanned range or is not preceded by a backslash;
        // count accumulates over the current AVA, and a '+' splits it only when not escaped and
        // count is not 1. E.g. a=1+b=2 yields two AVAs, while in a="x+y" one quote precedes the
        // '+', so it stays one AVA.
        int sep = str.indexOf('+');
        int k = 0;      // start of the current AVA
        int count = 0;  // quotes seen in the current AVA
        int j = 0;      // where the next separator search starts
        for (; sep >= 0; sep = str.indexOf('+', j)) {
            int quotes = 0;
            for (int i = j; i < sep; i++) {
                if ((str.charAt(i) == '"') && (i == j) || (str.charAt(i) == '"') && (str.charAt(i - 1) != '\\')) {
                    quotes++;
                }
            }
            count = quotes + count;

            // an unescaped '+' outside of quotes ends the AVA
            if (sep > 0 && (str.charAt(sep - 1) != '\\') && (count != 1)) {
                String s = str.substring(k, sep);
                if (s.length() == 0) {
                    // If fail returns, throw null raises NullPointerException, so an empty AVA
                    // such as in a=1++b=2 never yields an object.
                    Failures.fail(StringHelper.concat3("empty AVA in RDN \"", str, "\""));
                    throw null;
                }
                avaList.add(new AttributeValue(new StringReader(s)));
                k = sep + 1;
                count = 0;
            }

            j = sep + 1;
        }

        // The text after the last split is the final AVA; input without '+' becomes one AVA, and a
        // trailing '+' leaves it empty.
        String s = str.substring(k);
        if (s.length() == 0) {
            Failures.fail(StringHelper.concat3("empty AVA in RDN \"", str, "\""));
            throw null;
        }
        avaList.add(new AttributeValue(new StringReader(s)));

        avas = avaList.toArray(new AttributeValue[avaList.size()]);
    }

    public final String getCanonicalString() {
        String s = cachedString;
        if (s == null) {
            @SuppressWarnings("unchecked")
            Map atts = Collections.EMPTY_MAP;
            if (avas.length == 1) {
                s = avas[0].toCanonicalString();
            } else {
                StringBuilder sb = new StringBuilder();
                // Sorting a copy keeps avas in input order for toString.
                List<AttributeValue> l = new ArrayList<AttributeValue>(avas.length);
                for (int i = 0; i < avas.length; i++) {
                    l.add(avas[i]);
                }
                Collections.sort(l, AvaComparator.INSTANCE);
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) {
                        sb.append('+');
                    }
                    sb.append(l.get(i).toCanonicalString());
                }
                s = sb.toString();
            }
            cachedString = s;
        }
        return s;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Different AVA counts return false without building either canonical string.
        if ((o instanceof DistinguishedName) && (avas.length == ((DistinguishedName) o).avas.length)) {
            return getCanonicalString().equals(((DistinguishedName) o).getCanonicalString());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getCanonicalString().hashCode();
    }

    @Override
    public final String toString() {
        if (avas.length == 1) {
            return avas[0].toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < avas.length; i++) {
            if (i != 0) {
                sb.append(" + ");
            }
            sb.append(avas[i].toString());
        }
        return sb.toString();
    }
}
