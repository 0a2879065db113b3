/*
 * Maintains a solver goal row whose goal variables occupy sortedGoals[0..goalCount). Each variable
 * carries nine strength values, with index 8 treated as the highest priority. addToGoal
 * substitutes a row into the goal, adding or updating variable strengths, while addVariableSorted
 * and removeVariable keep the array and each variable's inGoal flag consistent. pickPivot then
 * selects the non-excluded goal variable whose strength vector, compared from index 8 downward, is
 * the most negative. tempRow is a shared accessor used as a cursor by these methods and must be
 * assigned before any of them runs.
 */
package app.util;

import java.util.Arrays;

public final class PriorityGoalRow extends SolverRow {
    public SolverVar[] sortedGoals;
    public SolverVar[] sortBuffer;
    public int goalCount;
    public VariableAccessor tempRow;

    public PriorityGoalRow(SolverCache cache) {
        super(cache);
    }

    /**
     * zArr is indexed by variable id, and a true entry excludes that variable. Returns null when
     * no candidate's highest nonzero strength is negative.
     */
    public SolverVar pickPivot(boolean[] zArr) {
        int i = -1;
        for (int i2 = 0; i2 < this.goalCount; i2++) {
            SolverVar candidate = this.sortedGoals[i2];
            if (!zArr[candidate.id]) {
                VariableAccessor accessor = this.tempRow;
                accessor.variable = candidate;
                // The first candidate is accepted only if its highest nonzero strength is
                // negative; an all-zero vector or a positive top strength is skipped.
                if (i == -1) {
                    // the highest non-zero strength must be negative
                    int i3 = 8;
                    while (true) {
                        if (i3 < 0) {
                            break;
                        }
                        float f = ((SolverVar) accessor.variable).strengths[i3];
                        if (f > 0) {
                            break;
                        } else if (f < 0) {
                            i = i2;
                            break;
                        } else {
                            i3--;
                        }
                    }
                } else {
                    // A later candidate replaces the best one if it is smaller at the first
                    // differing level from 8 down. For example, strengths[8] of -3 beats -1. Such
                    // a candidate is necessarily negative-leading as well. On a full tie the
                    // earlier array position wins.
                    SolverVar best = this.sortedGoals[i];
                    for (int i4 = 8; i4 >= 0; i4--) {
                        float f2 = best.strengths[i4];
                        float f3 = ((SolverVar) accessor.variable).strengths[i4];
                        if (f3 != f2) {
                            if (f3 < f2) {
                                i = i2;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return i == -1 ? null : this.sortedGoals[i];
    }

    public boolean isEmpty() {
        return this.goalCount == 0;
    }

    public void addToGoal(SolverSystem system, SolverRow row, boolean z) {
        // row.variable is the variable being eliminated. When it is null, the goal is left
        // untouched.
        SolverVar pivotCandidate = row.variable;
        if (pivotCandidate != null) {
            float[] strengths = pivotCandidate.strengths;
            RowVariables rowVariables = row.variables;
            int size = rowVariables.size();
            for (int i = 0; i < size; i++) {
                SolverVar variable = rowVariables.getVariable(i);
                float f = rowVariables.getValue(i);
                VariableAccessor accessor = this.tempRow;
                accessor.variable = variable;
                // A variable already in the goal has the pivot's strengths times f added to its
                // own. For example, 1 + 2 * -0.5 gives 0, and values below 1e-4 in magnitude are
                // snapped to 0. When all nine become zero, the variable is removed from the
                // accessor's row.
                if (variable.inGoal) {
                    boolean z2 = true;
                    for (int i2 = 0; i2 < 9; i2++) {
                        float f2 = ((SolverVar) accessor.variable).strengths[i2];
                        float f3 = f2 + strengths[i2] * f;
                        ((SolverVar) accessor.variable).strengths[i2] = f3;
                        if (Math.abs(f3) < 1.0E-4f) {
                            ((SolverVar) accessor.variable).strengths[i2] = 0.0f;
                        } else {
                            z2 = false;
                        }
                    }
                    if (z2) {
                        ((PriorityGoalRow) accessor.row).removeVariable((SolverVar) accessor.variable);
                    }
                } else {
                    // A new variable gets the pivot's strengths scaled by f, with tiny products
                    // snapped to 0, and is then inserted into the goal.
                    for (int i3 = 0; i3 < 9; i3++) {
                        float f4 = strengths[i3];
                        if (f4 != 0.0f) {
                            float f5 = f4 * f;
                            if (Math.abs(f5) < 1.0E-4f) {
                                f5 = 0.0f;
                            }
                            ((SolverVar) accessor.variable).strengths[i3] = f5;
                        } else {
                            ((SolverVar) accessor.variable).strengths[i3] = 0.0f;
                        }
                    }
                    addVariableSorted(variable);
                }
                // This runs inside the loop, so the row's constant, weighted by each variable's
                // coefficient, accumulates once per variable.
                this.constantValue = (row.constantValue * f) + this.constantValue;
            }
            // Finally the eliminated variable itself leaves the goal.
            removeVariable(pivotCandidate);
        }
    }

    public void addVariableSorted(SolverVar variable) {
        int i = this.goalCount + 1;
        SolverVar[] goals = this.sortedGoals;
        // Capacity doubles when full, for example from length 8 with 8 goals to 16. sortBuffer is
        // reallocated at twice the new length, so it is never smaller than goals.
        if (i > goals.length) {
            goals = Arrays.copyOf(goals, goals.length * 2);
            this.sortedGoals = goals;
            this.sortBuffer = Arrays.copyOf(goals, goals.length * 2);
        }
        goals[this.goalCount] = variable;
        int i2 = this.goalCount + 1;
        this.goalCount = i2;
        if (i2 > 1 && goals[i2 - 1].id > variable.id) {
            SolverVar[] buffer = this.sortBuffer;
            for (int i3 = 0; i3 < this.goalCount; i3++) {
                buffer[i3] = goals[i3];
            }
            Arrays.sort(buffer, 0, this.goalCount, new IndexedComparator(7));
            for (int i4 = 0; i4 < this.goalCount; i4++) {
                goals[i4] = buffer[i4];
            }
        }
        // inGoal is what addToGoal checks to choose between update and insert; the variable is
        // also told that this row now references it.
        variable.inGoal = true;
        variable.addToRow(this);
    }

    /**
     * Linear search followed by a left shift, which preserves the order of the remaining goals. A
     * variable that is not present leaves the count and its flag unchanged.
     */
    public void removeVariable(SolverVar variable) {
        for (int i = 0; i < this.goalCount; i++) {
            if (this.sortedGoals[i] == variable) {
                while (true) {
                    int i2 = this.goalCount;
                    if (i < i2 - 1) {
                        SolverVar[] goals = this.sortedGoals;
                        goals[i] = goals[i + 1];
                        i++;
                    } else {
                        this.goalCount = i2 - 1;
                        variable.inGoal = false;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints the constant and then each goal through the shared accessor, which is repointed
        // to each variable in turn.
        VariableAccessor accessor = this.tempRow;
        String str = " goal -> (" + this.constantValue + ") : ";
        for (int i = 0; i < this.goalCount; i++) {
            accessor.variable = this.sortedGoals[i];
            str = str + accessor + " ";
        }
        return str;
    }
}
