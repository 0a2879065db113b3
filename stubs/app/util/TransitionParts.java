/*
 * Stand-in for androidx.transition's TranslationAnimationCreator.TransitionPositionListener,
 * which AndroidVersion's copy of createAnimation names.
 */
package app.util;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.transition.Transition;

final class TranslationListener extends AnimatorListenerAdapter implements Transition.TransitionListener {
    private final View movingView;
    private final float terminalX;
    private final float terminalY;

    /**
     * viewInHierarchy, startX and startY are dropped here, so on a cancel nothing records the
     * interrupted position on the view, unlike androidx's position listener.
     */
    TranslationListener(View movingView, View viewInHierarchy, int startX, int startY, float terminalX, float terminalY) {
        this.movingView = movingView;
        this.terminalX = terminalX;
        this.terminalY = terminalY;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
        transition.removeListener(this);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
