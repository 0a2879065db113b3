/*
 * Message describing the device: platform, OS release, model and API level. Each setter records
 * that its field is present by setting a bit. One default instance is built and registered when
 * the class loads, and newBuilder and dynamicMethod hand out objects built on it. dynamicMethod
 * answers numbered requests from MessageBase with a new instance, a wrapper, the default instance,
 * a byte or a RawMessage schema.
 */
package app.util;

import android.os.Build;

public  final class DeviceInfo extends MessageBase
{
    private int bitField;
    private int platform;
    private String osVersion = "";
    private String model = "";
    private int apiLevel;

    private static final DeviceInfo DEFAULT_INSTANCE;
    static {
        DeviceInfo defaultInstance = new DeviceInfo();
        DEFAULT_INSTANCE = defaultInstance;

        registerDefaultInstance(DeviceInfo.class, defaultInstance);
    }


    //platform
    public static void setPlatform(DeviceInfo deviceInfo) {
        deviceInfo.platform = 1;
        // Bits 1, 2, 4 and 8 mark platform, OS version, model and API level as set, so after all
        // four setters bitField is 15.
        deviceInfo.bitField |= 1;
    }

    //Android OS Version
    public static void setOsVersion(DeviceInfo deviceInfo) {
        String osV = Build.VERSION.RELEASE;
        if(osV == null) {
            // A missing release string fails here, before any bit is set, so bitField never claims
            // an unset field.
            throw new NullPointerException();
        } else {
            deviceInfo.bitField |= 2;
            deviceInfo.osVersion = osV;
        }
    }

    //device model
    public static void setModel(DeviceInfo deviceInfo) {
        String dModel = Build.MODEL;
        if(dModel == null) {
            throw new NullPointerException();
        } else {
            deviceInfo.bitField |= 4;
            deviceInfo.model = dModel;
        }
    }

    //android api level
    public static void setApiLevel(DeviceInfo deviceInfo, int api) {
        deviceInfo.bitField |= 8;
        deviceInfo.apiLevel = api;
    }


    @Override
    public final Object dynamicMethod(int method) {
        // Requests are shifted down by one: 1 gives the byte 1, 3 the RawMessage, 4 a new
        // instance, 5 a wrapper and 6 the default. Any other number reaches throw null and raises
        // a NullPointerException.
        switch (method - 1) {
            case 3:
                return new DeviceInfo();
            case 4:
                return new DelegatingWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 0:
                return (byte) 1;
            case 2:
                Object objects[] = {"", "", "", "", ""};
                DeviceInfo deviceInfo1 = DEFAULT_INSTANCE;
                return new RawMessage(deviceInfo1, "", objects);
        }
        throw null;
    }

    public static DelegatingWrapper newBuilder() {
        return (DelegatingWrapper) DEFAULT_INSTANCE.createBuilder();
    }


}
