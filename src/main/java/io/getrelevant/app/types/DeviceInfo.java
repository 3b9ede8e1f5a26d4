/*
 * Identifies a device by integer type code, name and address. The DVC_ constants give the type
 * codes, with DVC_ANY at -1 apart from the specific codes 0 to 4.
 */
package io.getrelevant.app.types;

public class DeviceInfo {
	public static final int DVC_ANY = -1;
    public static final int DVC_ANDROID_WEAR = 0;
    public static final int DVC_PEBBLE = 1;
    public static final int DVC_IMBUE_JEWEL = 2;
    public static final int DVC_QUALCOMM_TOQ = 3;
    public static final int DVC_GOOGLE_GLASS = 4;

    public int _type;
    public String _name;
    public String _address;

    public DeviceInfo(int type, String name, String address) {
        _type = type;
        _name = name;
        _address = address;
    }
}
