/*
 * Stand-in for the package access that Transition's own animator listener has to the running
 * animators (TransitionAnimatorListener is a copy of that listener outside the package).
 */
package androidx.transition;

public final class TransitionAccess {
    public static java.util.ArrayList<android.animation.Animator> currentAnimators(Transition transition) {
        return transition.mCurrentAnimators;
    }
}
