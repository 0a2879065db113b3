/*
 * Message type with one static default instance, registered with MessageBase when the class loads.
 * dynamicMethod answers integer request codes with a status byte, a schema, a fresh instance, a
 * DefaultWrapper or that default.
 */
package app.util;

public final class ConfigStateProto extends MessageBase {
    private static final ConfigStateProto DEFAULT_INSTANCE;
    // Field names are read reflectively by the message schema
    private int zzd;
    private ConfigProto zze;
    private StateProto zzf;
    private int zzg;

    static {
        ConfigStateProto configStateProto = new ConfigStateProto();
        DEFAULT_INSTANCE = configStateProto;
        MessageBase.registerDefaultInstance(ConfigStateProto.class, configStateProto);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // After subtracting one, code 1 yields byte 1, code 3 the RawMessage, code 4 a new
        // instance, code 5 a DefaultWrapper and code 6 the default. Any other code, 2 included,
        // throws a NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return new RawMessage(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ValueVerifier.INSTANCE, ""});
            }
            if (i2 == 3) {
                return new ConfigStateProto();
            }
            if (i2 == 4) {
                return new DefaultWrapper(DEFAULT_INSTANCE);
            }
            if (i2 != 5) {
                throw null;
            }
            return DEFAULT_INSTANCE;
        }
        return (byte) 1;
    }
}
