/*
 * Stand-in for smbj's SMBBuffer under the name the bundled SMB copies write with:
 * f = putByte, i = putRawBytes, l = putUInt32, m = putUInt64, g = putLong.
 */
package com.hierynomus.smb;

public class a {
    public a f(byte b) {
        return this;
    }
    public a i(int length, byte[] bytes) {
        return this;
    }
    public a l(long value) {
        return this;
    }
    public a m(long value) {
        return this;
    }
    public a g(long value) {
        return this;
    }
}
