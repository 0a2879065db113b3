/*
 * Stand-in for ConstraintSet.Constraint under the name MotionPoint uses: d = motion,
 * e = transform, g = custom attributes.
 */
package androidx.constraintlayout.widget;

public class c_2 {
    public app.util.MotionSettings d;
    public Transform e;
    public java.util.HashMap g;
    public static class Transform {
        public float transitionRotate;
    }
}
