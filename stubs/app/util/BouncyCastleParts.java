/*
 * Stand-in for BouncyCastle key-parameter bases and the SPHINCS+/XMSS^MT key parts that the
 * copies bundled in app/util name.
 */
package app.util;

abstract class ValueBase {
    ValueBase(int kind, boolean isPrivate) {
    }
}

abstract class KeyParametersBase {
    KeyParametersBase(Object params, boolean isPrivate) {
    }
}

final class DomainParams {
}

final class HashParams {
}

final class KeyParamsFormat {
}

final class KeyType {
}

final class KeyData {
    byte[] encoded;
    int length;
}

final class SphincsKeyHolder {
    KeyData keyData;
    Object params;
}

final class ParameterSet {
    int parameterSet;
}

final class ParameterNames {
    static String name(int parameterSet) {
        return String.valueOf(parameterSet);
    }
}

final class EncodedKey {
    byte[] getBytes() {
        return new byte[0];
    }
}

final class ParamSet {
    byte[] values;
    boolean matches(ParamSet other) {
        return other == this;
    }
}
