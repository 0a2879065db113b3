/*
 * Stand-in for ConstraintLayout and constraintlayout-core internals (MotionScene, MotionController,
 * ConstraintAttribute, Easing, the solver's ArrayRow/SolverVariable/Cache parts) that the copies
 * bundled in app/util name.
 */
package app.util;

import android.content.Context;
import android.util.SparseArray;

final class EasingCurve {
    /**
     * Any non-null name gives a blank curve, without the parsing of cubic(...) and named curves
     * that constraintlayout's Easing does.
     */
    static EasingCurve fromName(String name) {
        return name == null ? null : new EasingCurve();
    }
}

abstract class MotionController {
    abstract void getCenter(double p, float[] pos, float[] vel);
}

final class MotionTarget {
    android.view.View view;
    java.util.ArrayList keyPoints;
}

final class CustomAttribute {
    Object type;
}

final class TypeCodes {
    static int ordinalOf(Object type) {
        return type instanceof Enum ? ((Enum) type).ordinal() : -1;
    }
}

abstract class TransitionScene {
    int defaultDuration;
    SparseArray constraintSets;
    int defaultZIndex;
    abstract int parseConstraintSet(Context context, int id);
}

final class TouchConfig {
}

class SolverRow {
    SolverVar variable;
    RowVariables variables;
    float constantValue;
    SolverRow(SolverCache cache) {
    }
}

final class SolverVar {
    float[] strengths = new float[9];
    int id;
    boolean inGoal;
    void addToRow(SolverRow row) {
    }
}

final class VariableAccessor {
    Object variable;
    Object row;
}

final class SolverCache {
}

final class SolverSystem {
}

interface RowVariables {
    int size();
    SolverVar getVariable(int index);
    float getValue(int index);
}

final class IndexedComparator implements java.util.Comparator<SolverVar> {
    IndexedComparator(int kind) {
    }
    public int compare(SolverVar a, SolverVar b) {
        return a.id - b.id;
    }
}
