/*
 * Holds the settings of one transition between two constraint sets of a TransitionScene. The XML
 * constructor starts from fixed defaults and then takes the duration and z-index from the scene.
 * It then applies each attribute present in the Transition styleable, and as a side effect
 * registers layout-based constraint sets in the scene's constraintSets. The other two constructors
 * build a transition from a start set id alone, or copy timing and state-transition settings from
 * another transition. All fields are public, and only the scene and keyFrames references are
 * final.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;

import ccc71.explorer.R;

import java.util.ArrayList;

public final class ConstraintTransition {
    public final TransitionScene scene;
    public final ArrayList keyFrames;
    public boolean isDefault;
    public int duration;
    public int endConstraintSetId;
    public boolean isEnabled;
    public ArrayList keyAttributes;
    public float progressAmount;
    public int startConstraintSetId;
    public String stateTransitionText;
    /**
     * Starts at 0. It becomes -2 when the state transition is given as a resource id and -1 when
     * it is given as plain text; otherwise it is an integer read from the attribute.
     */
    public int stateTransitionType;
    public int transitionId;
    public int touchAnchorSide;
    public int stateTransitionId;
    public int zIndex;
    public int priority;
    public TouchConfig set;
    public int mode;

    public ConstraintTransition(TransitionScene scene, Context context, XmlResourceParser xmlResourceParser) {
        this.transitionId = -1;
        this.isDefault = false;
        this.startConstraintSetId = -1;
        this.endConstraintSetId = -1;
        this.stateTransitionType = 0;
        this.stateTransitionText = null;
        this.stateTransitionId = -1;
        this.duration = 400;
        this.progressAmount = 0.0f;
        this.keyAttributes = new ArrayList();
        this.set = null;
        this.keyFrames = new ArrayList();
        this.mode = 0;
        this.isEnabled = false;
        this.priority = -1;
        this.touchAnchorSide = 0;
        int i = scene.defaultDuration;
        SparseArray sparseArray = scene.constraintSets;
        // The scene's default duration and z-index replace the fixed initial values, and
        // attributes read below can override them again.
        this.duration = i;
        this.zIndex = scene.defaultZIndex;
        this.scene = scene;
        // Only the attributes actually present are visited, through getIndexCount and getIndex, so
        // the fields of absent attributes keep their defaults.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), R.styleable.Transition);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i2 = 0; i2 < indexCount; i2++) {
            int index = obtainStyledAttributes.getIndex(i2);
            // Index 2 gives the start set. A layout resource is loaded into a new ConstraintSet
            // and appended to the scene's sparse array under the same id. An xml resource is
            // parsed by the scene, and the id it returns replaces the field.
            if (index == 2) {
                this.startConstraintSetId = obtainStyledAttributes.getResourceId(index, -1);
                String resourceTypeName = context.getResources().getResourceTypeName(this.startConstraintSetId);
                if ("layout".equals(resourceTypeName)) {
                    androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
                    int i3 = this.startConstraintSetId;
                    constraintSet.load(context, i3);
                    sparseArray.append(i3, constraintSet);
                } else if ("xml".equals(resourceTypeName)) {
                    this.startConstraintSetId = scene.parseConstraintSet(context, this.startConstraintSetId);
                }
            } else if (index == 3) {
                // Handled the same way as the start set; the fallback passed is the current value,
                // which stays -1 unless it was set earlier.
                this.endConstraintSetId = obtainStyledAttributes.getResourceId(index, this.endConstraintSetId);
                String resourceTypeName2 = context.getResources().getResourceTypeName(this.endConstraintSetId);
                if ("layout".equals(resourceTypeName2)) {
                    androidx.constraintlayout.widget.ConstraintSet constraintSet2 = new androidx.constraintlayout.widget.ConstraintSet();
                    int i4 = this.endConstraintSetId;
                    constraintSet2.load(context, i4);
                    sparseArray.append(i4, constraintSet2);
                } else if ("xml".equals(resourceTypeName2)) {
                    this.endConstraintSetId = scene.parseConstraintSet(context, this.endConstraintSetId);
                }
            } else if (index == 6) {
                // Type 1 is TypedValue.TYPE_REFERENCE and type 3 is TYPE_STRING; a value of any
                // other type is read as an integer and stored directly in stateTransitionType.
                TypedValue peekValue = obtainStyledAttributes.peekValue(index);
                int i5 = peekValue.type;
                if (i5 == 1) {
                    int resourceId = obtainStyledAttributes.getResourceId(index, -1);
                    this.stateTransitionId = resourceId;
                    // A reference that resolves to -1 leaves the type at its previous value.
                    if (resourceId != -1) {
                        this.stateTransitionType = -2;
                    }
                } else if (i5 == 3) {
                    String string = obtainStyledAttributes.getString(index);
                    this.stateTransitionText = string;
                    if (string != null) {
                        // A slash after the first character marks a resource path such as "@id/x",
                        // which is resolved to an id with type -2. Plain text gets type -1 and is
                        // kept only in stateTransitionText.
                        if (string.indexOf("/") > 0) {
                            this.stateTransitionId = obtainStyledAttributes.getResourceId(index, -1);
                            this.stateTransitionType = -2;
                        } else {
                            this.stateTransitionType = -1;
                        }
                    }
                } else {
                    this.stateTransitionType = obtainStyledAttributes.getInteger(index, this.stateTransitionType);
                }
            } else if (index == 4) {
                int i6 = obtainStyledAttributes.getInt(index, this.duration);
                this.duration = i6;
                // Durations below 8 are clamped, so 3 becomes 8, while 8 and above are kept.
                if (i6 < 8) {
                    this.duration = 8;
                }
            } else if (index == 8) {
                this.progressAmount = obtainStyledAttributes.getFloat(index, this.progressAmount);
            } else if (index == 1) {
                this.mode = obtainStyledAttributes.getInteger(index, this.mode);
            } else if (index == 0) {
                this.transitionId = obtainStyledAttributes.getResourceId(index, this.transitionId);
            } else if (index == 9) {
                this.isEnabled = obtainStyledAttributes.getBoolean(index, this.isEnabled);
            } else if (index == 7) {
                // The fallbacks here are the constants -1 and 0 rather than the current field
                // values.
                this.priority = obtainStyledAttributes.getInteger(index, -1);
            } else if (index == 5) {
                this.zIndex = obtainStyledAttributes.getInteger(index, 0);
            } else if (index == 10) {
                this.touchAnchorSide = obtainStyledAttributes.getInteger(index, 0);
            }
        }
        // A transition with no end set after parsing is marked as the default one.
        if (this.endConstraintSetId == -1) {
            this.isDefault = true;
        }
        // The TypedArray is handed back for reuse and must not be read after this point.
        obtainStyledAttributes.recycle();
    }

    /**
     * Builds a transition from start set i to the fixed end id R.id.view_transition, using the
     * scene's default duration and z-index and no XML attributes.
     */
    public ConstraintTransition(TransitionScene scene, int i) {
        this.transitionId = -1;
        this.isDefault = false;
        this.startConstraintSetId = -1;
        this.endConstraintSetId = -1;
        this.stateTransitionType = 0;
        this.stateTransitionText = null;
        this.stateTransitionId = -1;
        this.duration = 400;
        this.progressAmount = 0.0f;
        this.keyAttributes = new ArrayList();
        this.set = null;
        this.keyFrames = new ArrayList();
        this.mode = 0;
        this.isEnabled = false;
        this.priority = -1;
        this.zIndex = 0;
        this.touchAnchorSide = 0;
        this.transitionId = -1;
        this.scene = scene;
        this.endConstraintSetId = R.id.view_transition;
        this.startConstraintSetId = i;
        this.duration = scene.defaultDuration;
        this.zIndex = scene.defaultZIndex;
    }

    /**
     * Copies priority, the state-transition settings, duration, progress and zIndex from the given
     * transition. keyAttributes becomes the same list object, so changes made through either
     * transition affect both. Start and end ids are not copied and stay -1. With a null source,
     * duration is the scene default and zIndex stays 0.
     */
    public ConstraintTransition(TransitionScene scene, ConstraintTransition constraintTransition) {
        this.transitionId = -1;
        this.isDefault = false;
        this.startConstraintSetId = -1;
        this.endConstraintSetId = -1;
        this.stateTransitionType = 0;
        this.stateTransitionText = null;
        this.stateTransitionId = -1;
        this.duration = 400;
        this.progressAmount = 0.0f;
        this.keyAttributes = new ArrayList();
        this.set = null;
        this.keyFrames = new ArrayList();
        this.mode = 0;
        this.isEnabled = false;
        this.priority = -1;
        this.zIndex = 0;
        this.touchAnchorSide = 0;
        this.scene = scene;
        this.duration = scene.defaultDuration;
        if (constraintTransition != null) {
            this.priority = constraintTransition.priority;
            this.stateTransitionType = constraintTransition.stateTransitionType;
            this.stateTransitionText = constraintTransition.stateTransitionText;
            this.stateTransitionId = constraintTransition.stateTransitionId;
            this.duration = constraintTransition.duration;
            this.keyAttributes = constraintTransition.keyAttributes;
            this.progressAmount = constraintTransition.progressAmount;
            this.zIndex = constraintTransition.zIndex;
        }
    }
}
