/*
 * Adapts Transition.TransitionListener so a caller overrides one callback.
 */
package com.lanvivio.soda.location;

import android.transition.Transition;

public class TransitionListeners {
    /**
     * Transition listener for callers that only care about the end of a transition.
     */
    public abstract static class TransitionEndListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        /**
         * Redeclared abstract so each subclass must supply it, while start, cancel, pause and
         * resume do nothing.
         */
        @Override
        public abstract void onTransitionEnd(Transition transition);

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
}
