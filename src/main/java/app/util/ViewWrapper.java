/*
 * Final wrapper that only hands its parent core to the base; DEFAULT_SIZE is a shared
 * SwitchFactory built with 27.
 */
package app.util;

final
public class ViewWrapper extends WrapperBase {
    public final static SwitchFactory DEFAULT_SIZE = new SwitchFactory(27);

    public ViewWrapper(WrapperCore parentCore) {
        super(parentCore);
    }
}
