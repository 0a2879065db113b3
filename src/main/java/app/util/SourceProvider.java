/*
 * Supplies a SourceInfo; the default getSourceOrDefault ignores its callback and returns
 * UnitValue.INSTANCE.
 */
package app.util;

public interface SourceProvider extends ProviderBase {
    SourceInfo getSource();

    default Object getSourceOrDefault(final ResumeCallback def ) {
        return UnitValue.INSTANCE;
    }
}
