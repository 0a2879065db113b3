/*
 * Stand-in for Apache HttpCore/HttpClient 4 internals (CharArrayBuffer, ParserCursor,
 * BasicNameValuePair, TokenParser/BasicLineFormatter, Args, LangUtils, HttpContext, HttpParams,
 * HttpEntityWrapper, the managed-connection and EOF-watch parts) in the shape the copies bundled
 * in app/util use them (fields where the library has getters, swapped argument orders).
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

final class CharArrayBuffer {
    char[] chars;
    private int length;
    CharArrayBuffer(int capacity) {
        chars = new char[capacity];
    }
    void append(String text) {
        text.getChars(0, text.length(), chars, length);
        length += text.length();
    }
}

final class ParserCursor {
    int pos;
    final int upperBound;
    ParserCursor(int lowerBound, int upperBound) {
        this.pos = lowerBound;
        this.upperBound = upperBound;
    }
    boolean atEnd() {
        return pos >= upperBound;
    }
    void updatePos(int pos) {
        this.pos = pos;
    }
}

interface HeaderParameter {
    String getName();
}

final class NameValuePair implements HeaderParameter {
    final String name;
    final String value;
    NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
    public String getName() {
        return name;
    }
}

interface NameValueElement {
    String getName();
    String getValue();
    HeaderElement[] getElements();
}

final class ParserUtils {
    static final Object VERIFIER = new Object();
    static BitSet createBitSet(int... chars) {
        BitSet set = new BitSet();
        for (int c : chars) {
            set.set(c);
        }
        return set;
    }
    static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
    static String parseToken(CharArrayBuffer buffer, ParserCursor cursor, BitSet delimiters) {
        throw new UnsupportedOperationException();
    }
    static CharArrayBuffer format(CharArrayBuffer buffer, Object header) {
        throw new UnsupportedOperationException();
    }
}

final class Args {
    static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
    }
    static void checkNotNull(Object value, String name) {
        notNull(value, name);
    }
    static void addSuppressed(Throwable target, Throwable other) {
        target.addSuppressed(other);
    }
}

final class EqualityUtils {
    static boolean sameValue(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
    static boolean sameArray(Object[] a, Object[] b) {
        return java.util.Arrays.equals(a, b);
    }
    static int hash(int seed, Object value) {
        return seed * 37 + (value != null ? value.hashCode() : 0);
    }
}

interface AttributeContext {
    void setAttribute(Object value, String name);
    Object getAttribute(String name);
}

interface HttpParameters {
    HttpParameters setParameter(Object value, String name);
    Object getParameter(String name);
}

abstract class ParameterBase implements HttpParameters {
    ParameterBase(int kind) {
    }
}

interface HttpContent {
    InputStream getContent();
    void writeTo(OutputStream out) throws IOException;
}

abstract class EntityWrapper implements HttpContent {
    final HttpContent wrappedEntity;
    EntityWrapper(HttpContent entity) {
        wrappedEntity = entity;
    }
    public InputStream getContent() {
        return wrappedEntity.getContent();
    }
    public boolean isRepeatable() {
        return false;
    }
    public void writeTo(OutputStream out) throws IOException {
        wrappedEntity.writeTo(out);
    }
}

interface ReleasableConnection {
    default void releaseConnection() {
    }
    void abortConnection() throws IOException;
}

interface PooledConnection extends ReleasableConnection {
    void markReusable();
    void unmarkReusable();
}

final class WatchedInputStream extends java.io.FilterInputStream {
    WatchedInputStream(InputStream in, Object watcher) {
        super(in);
    }
}

interface EntityEnclosingRequest {
    boolean expectContinue();
    MessageEntity getEntity();
    void setEntity(MessageEntity entity);
}

final class MessageEntity {
}
