/* Stand-in for ConstraintLayout's ConstraintSet.Motion as MotionPoint reads it (public: c_2 holds one). */
package app.util;

public class MotionSettings {
    public String easingName;
    public int motionMode;
    public int motionType;
    public float pathRotate;
    public int visibility;
}
