/*
 * Animator listener whose kind selects the behaviour: 0 tracks running animators of a Transition,
 * 1 forwards events to an AnimationCallback, and other kinds complete an insets animation when it
 * ends. The Transition constructor fixes kind 0, storing the transition in view and the map in
 * target.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.transition.Transition;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
  public final int kind; public final Object target, view;

  public TransitionAnimatorListener(Object called, View view, int i) {
    this.kind = i;
    this.target = called;
    this.view = view;
  }

  public TransitionAnimatorListener(Transition transition, RunningAnimatorMap callback) {
    this.kind = 0;
    this.view = transition;
    this.target = callback;
  }

    @Override
    public void onAnimationStart(Animator animation) {
        switch(kind) { case 0:
            Transition t = (Transition) view;
            // Kind 0 adds the animator to the transition's current list on start; the end removes
            // it from that list and from the running-animator map.
            androidx.transition.TransitionAccess.currentAnimators(t).add(animation);
          return;
        case 1:
          ((AnimationCallback) target).onAnimationStarted();
          return;
        default:
          super.onAnimationStart(animation);
      }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
      switch(kind) { case 1:
          ((AnimationCallback) target).onAnimationEnded();
          return;
        case 0:
          ((RunningAnimatorMap) this.target).remove(animation);
          Transition t = (Transition) view;
          androidx.transition.TransitionAccess.currentAnimators(t).remove(animation);
          return;
        default:
          InsetsAnimation holder = (InsetsAnimation) target;
          // The fraction is forced to 1 before the end is dispatched to the view.
          holder.impl.setFraction(1f);
          InsetsAnimationDispatcher.dispatchOnEnd((View) view, holder);
      }
    }

    /**
     * Kind 0 needs no cancel handling, since Animator calls onAnimationEnd after a cancel and
     * cleanup happens there.
     */
    @Override
    public void onAnimationCancel(Animator animation) { switch(kind) { case 1:
      ((AnimationCallback) target).onAnimationCancelled();
      return;
    case 0:
    default:
      super.onAnimationCancel(animation);
    }}
}
