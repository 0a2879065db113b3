/*
 * Transition listener that retargets a fragment transition's enter and exit transitions when the
 * group starts, and unregisters itself when it ends. At start, each non-null transition is passed
 * to FragmentTransitionSupport.replaceTargets together with its saved view list and null as the
 * replacement list.
 */
package app.util;

import androidx.transition.Transition;

import java.util.ArrayList;

public final class TransitionGroupListener extends androidx.transition.TransitionListenerAdapter {

    public final Object enterTransition;
    public final Object exitTransition;
    public final androidx.transition.FragmentTransitionSupport transitionManager;
    public final ArrayList enterViews;
    public final ArrayList exitViews;

    public TransitionGroupListener(androidx.transition.FragmentTransitionSupport transitionManager, Object enterTransition, ArrayList enterViews, Object exitTransition, ArrayList exitViews) {
        this.transitionManager = transitionManager;
        this.enterTransition = enterTransition;
        this.enterViews = enterViews;
        this.exitTransition = exitTransition;
        this.exitViews = exitViews;
    }

    @Override
    public final void onTransitionEnd(Transition transitionGroup) {
        // Removing itself here stops onTransitionStart from firing again if the same group runs
        // later.
        transitionGroup.removeListener(this);
    }

    @Override
    public final void onTransitionStart(Transition transitionGroup) {
        Object enter = this.enterTransition;
        androidx.transition.FragmentTransitionSupport manager = this.transitionManager;
        // Either transition may be null, and each side is then skipped on its own.
        if (enter != null) {
            manager.replaceTargets(enter, this.enterViews, null);
        }
        Object exit = this.exitTransition;
        if (exit != null) {
            manager.replaceTargets(exit, this.exitViews, null);
        }
    }
}
