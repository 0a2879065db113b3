/*
 * Four phase states; their ordinals follow the declared order, UNDEFINED 0 to FINISHED 3.
 */
package app.util;

public enum PhaseState {
    UNDEFINED, SETUP, MOVING, FINISHED
}
