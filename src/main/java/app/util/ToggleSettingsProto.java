/*
 * Message type holding a SettingsProto and a boolean, with one static default instance registered
 * with MessageBase when the class loads.
 */
package app.util;

public final class ToggleSettingsProto extends MessageBase {
    private static final ToggleSettingsProto DEFAULT_INSTANCE;
    // Field names are read reflectively by the message schema
    private int zzd;
    private SettingsProto zze;
    private boolean zzf;

    static {
        ToggleSettingsProto toggleSettingsProto = new ToggleSettingsProto();
        DEFAULT_INSTANCE = toggleSettingsProto;
        MessageBase.registerDefaultInstance(ToggleSettingsProto.class, toggleSettingsProto);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // After subtracting one, code 1 yields byte 1, code 3 the RawMessage, code 4 a fresh
        // instance, code 5 a DefaultWrapper over the default and code 6 the default itself. Every
        // other code throws a NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return new RawMessage(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            }
            if (i2 == 3) {
                return new ToggleSettingsProto();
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
