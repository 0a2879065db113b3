package app.util;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Represents an object with an {@link OnBackPressedDispatcher}
 */
public interface OnBackPressedOwner extends androidx.lifecycle.LifecycleOwner {
    /**
     * Get the {@link OnBackPressedDispatcher} responsible for handling back button press events for
     * this object.
     */
    public OnBackPressedDispatcher getOnBackPressedDispatcher();
}
