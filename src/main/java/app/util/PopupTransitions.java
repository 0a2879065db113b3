package app.util;

import android.transition.Transition;
import android.widget.PopupWindow;

/**
 * Static helpers that forward enter and exit transitions to a PopupWindow; the class is abstract
 * and holds no state.
 */
public abstract class PopupTransitions {

    /**
     * Sets the enter transition of the provided popup.
     *
     * @param popup    The popup.
     * @param instance The enter transition to set.
     */
    public static void setEnterTransition(PopupWindow popup, Transition instance) {
        popup.setEnterTransition(instance);
    }

    /**
     * Sets the exit transition of the provided popup.
     *
     * @param popup    The popup.
     * @param instance The exit transition to set.
     */
    public static void setExitTransition(PopupWindow popup, Transition instance) {
        popup.setExitTransition(instance);
    }

}
