/*
 * Holds one keyframe of a motion path: its bounds, easing, rotation settings and custom
 * attributes, ordered by time. loadFrom fills the settings from a constraint, and setBounds sets
 * the rectangle. setupRelative can recast the position as a radius and angle around another point,
 * which getPisition later turns back into a center. Interpolated values reach interpolateCenter
 * and getPisition as parallel arrays of attribute codes and values, where codes 1 to 4 select x,
 * y, width and height.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Set;

public final class MotionPoint implements Comparable {
    public static final String[] ATTRIBUTE_NAMES = {"position", "x", "y", "width", "height", "pathRotate"};
    public EasingCurve easing;
    public float pathRotate;
    public float width;
    public float height;
    public float positionY;
    public float transitionPathRotate;
    public float progress;
    public float positionX;
    public float time;
    public int motionType;
    public int motionMode;
    public int visibility;
    public MotionController path;
    public LinkedHashMap customAttributes;

    public int count;
    public double[] values;
    public double[] deltas;

    /**
     * transitionPathRotate starts as NaN, which makes setupRelative derive the angle from
     * positions. motionMode and motionType start at -1.
     */
    public MotionPoint() {
        this.visibility = 0;
        this.pathRotate = Float.NaN;
        this.motionMode = -1;
        this.motionType = -1;
        this.transitionPathRotate = Float.NaN;
        this.path = null;
        this.customAttributes = new LinkedHashMap();
        this.count = 0;
        this.values = new double[18];
        this.deltas = new double[18];
    }

    /**
     * Two NaNs count as equal, and a NaN differs from any number; two numbers differ when they are
     * more than 1e-6 apart. Example: 1.0 and 1.0000005 do not differ, but NaN and 0 do.
     */
    public static boolean floatsDiffer(float a, float b) {
        return (!Float.isNaN(a) && !Float.isNaN(b)) ? Math.abs(a - b) > 1.0E-6f : Float.isNaN(a) != Float.isNaN(b);
    }

    public static void interpolateCenter(float progress, float progressPolar, float[] mProgressPoint, int[] attributeInterpolatorCount, double[] attributeWaveValues, double[] point) {
        float x = 0.0f;
        float y = 0.0f;
        float w = 0.0f;
        float h = 0.0f;
        // A later entry with the same code overrides an earlier one. Codes other than 1 to 4 are
        // ignored.
        for (int i = 0; i < attributeInterpolatorCount.length; i++) {
            float value = (float) attributeWaveValues[i];
            double pointValue = point[i];
            int type = attributeInterpolatorCount[i];
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type == 4) {
                            h = value;
                        }
                    } else {
                        w = value;
                    }
                } else {
                    y = value;
                }
            } else {
                x = value;
            }
        }
        // The zero factors make left equal x and top equal y, so the result reduces to x +
        // w*progress and y + h*progressPolar. Example: x 10, w 20 and progress 0.5 give 20.
        float left = x - ((0.0f * w) / 2.0f);
        float top = y - ((0.0f * h) / 2.0f);
        mProgressPoint[0] = ((w * 1.0f) + left) * progress + ((1.0f - progress) * left) + 0.0f;
        mProgressPoint[1] = ((h * 1.0f) + top) * progressPolar + ((1.0f - progressPolar) * top) + 0.0f;
    }

    public final void loadFrom(androidx.constraintlayout.widget.c_2 constraint) {
        this.easing = EasingCurve.fromName(constraint.d.easingName);
        MotionSettings motion = constraint.d;
        this.motionMode = motion.motionMode;
        this.motionType = motion.motionType;
        this.pathRotate = motion.pathRotate;
        this.visibility = motion.visibility;
        this.transitionPathRotate = constraint.e.transitionRotate;
        // Null entries are skipped, and so are entries whose type ordinal is 4, 5 or 7. The rest
        // are kept under their names, in the map's iteration order.
        for (String attributesName : (Set<String>) constraint.g.keySet()) {
            CustomAttribute attributeValue = (CustomAttribute) constraint.g.get(attributesName);
            if (attributeValue != null) {
                int type = TypeCodes.ordinalOf(attributeValue.type);
                if (type != 4 && type != 5 && type != 7) {
                    this.customAttributes.put(attributesName, attributeValue);
                }
            }
        }
    }

    /**
     * Writes the center of the point's rectangle into point[pathMode] and point[pathMode + 1]. It
     * starts from the stored bounds and replaces each one that diff supplies.
     */
    public final void getPisition(double t2, int[] attr, double[] diff, float[] point, int pathMode) {
        float x = this.positionX;
        float y = this.positionY;
        float width = this.width;
        float height = this.height;
        for (int i = 0; i < attr.length; i++) {
            float value = (float) diff[i];
            int attributeType = attr[i];
            if (attributeType != 1) {
                if (attributeType != 2) {
                    if (attributeType != 3) {
                        if (attributeType == 4) {
                            height = value;
                        }
                    } else {
                        width = value;
                    }
                } else {
                    y = value;
                }
            } else {
                x = value;
            }
        }
        MotionController splineBased = this.path;
        if (splineBased != null) {
            float[] pos = new float[2];
            float[] s2 = new float[2];

            splineBased.getCenter(t2, pos, s2);
            float dx = pos[0];
            float dy = pos[1];
            // x and y hold radius and angle relative to the controller's center
            double radius = x;
            double angle = y;
            // Example: radius 10, angle 0, center (50, 50), and width and height of 20 give x 40
            // and y 30, so the center written is (50, 40). Angle 0 points toward smaller y.
            x = (float) ((Math.sin(angle) * radius) + dx - (width / 2.0f));
            y = (float) (dy - (Math.cos(angle) * radius) - (height / 2.0f));
        }
        point[pathMode] = (width / 2.0f) + x + 0.0f;
        point[pathMode + 1] = (height / 2.0f) + y + 0.0f;

    }

    @Override
    public final int compareTo(Object obj) {
        // Sorts points by ascending time.
        return Float.compare(this.time, ((MotionPoint) obj).time);
    }

    public final void setBounds(float x, float y, float w, float h) {
        this.positionX = x;
        this.positionY = y;
        this.width = w;
        this.height = h;
    }

    /**
     * Stores this point relative to nextPoint's center: positionX becomes the distance between the
     * centers and positionY the angle that getPisition reads back. Example: a center 3 and 4 units
     * past nextPoint's gives radius 5 and angle atan2(4, 3) plus pi/2, which maps back to the same
     * offset. A set transitionPathRotate, in degrees, replaces that angle.
     */
    public final void setupRelative(MotionController path, MotionPoint nextPoint) {
        double x = ((this.positionX + (this.width / 2.0f)) - nextPoint.positionX) - (nextPoint.width / 2.0f);
        double dy = ((this.positionY + (this.height / 2.0f)) - nextPoint.positionY) - (nextPoint.height / 2.0f);
        this.path = path;
        this.positionX = (float) Math.hypot(dy, x);
        if (Float.isNaN(this.transitionPathRotate)) {
            this.positionY = (float) (Math.atan2(dy, x) + 1.5707963267948966);
        } else {
            this.positionY = (float) Math.toRadians(this.transitionPathRotate);
        }
    }

    // Leaves every field at its default value.
    public MotionPoint(int i) {}
}
