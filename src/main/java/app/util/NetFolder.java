/*
 * A mutable record of one saved share's settings, filled from and written back by NetworkDialog's
 * fields, with a copy constructor so an editor can change a copy.
 */
package app.util;

/**
 * A saved network share: type 1 SMB2, 2 FTP, 3 WEB, 4 DropBox, 5 Google, 6 SMB, 7 NFS.
 */
public class NetFolder {
    public String name;
    public int type;
    public boolean secure;
    public String domain;
    public String user;
    public String password;
    public String server;
    public String port;
    public String path;

    public NetFolder() {
    }

    /**
     * Field-by-field copy: the new object shares the same String values, and later assignments to
     * either object leave the other unchanged.
     */
    public NetFolder(NetFolder other) {
        this.name = other.name;
        this.type = other.type;
        this.secure = other.secure;
        this.domain = other.domain;
        this.user = other.user;
        this.password = other.password;
        this.server = other.server;
        this.port = other.port;
        this.path = other.path;
    }
}
