/*
 * Holds a charging flag and a battery level, each tied to a JSON key by annotation, and compares,
 * hashes and prints them as one value.
 */
package app.util;

public final class BatterySignals {
    @JsonKey("is_charging")
    public boolean charging = false;
    @JsonKey("battery_level")
    public double batteryLevel = 0.0;

    public BatterySignals() {
        this(0);
    }

    public BatterySignals(int i) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BatterySignals))
            return false;
        BatterySignals othr = (BatterySignals) obj;
        if (this.charging != othr.charging)
            return false;
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode below.
        return Double.compare(this.batteryLevel, othr.batteryLevel) == 0;
    }

    public int hashCode() {
        int i;
        if (this.charging) {
            i = 1;
        } else i = 0;
        // Charging adds 31 to the level's hash; not charging adds nothing.
        i = i * 31;
        return i + Double.hashCode(this.batteryLevel);
    }

    public String toString() {
        return (new StringBuilder()).append("BatterySignals(isCharging=").append(this.charging).append(", batteryLevel=").append(this.batteryLevel).append(')').toString();
    }
}
