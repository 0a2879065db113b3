/* Stand-in for the ads SDK's JSON field-name annotation that BatterySignals carries. */
package app.util;

@interface JsonKey {
    String value();
}
