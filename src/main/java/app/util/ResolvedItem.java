/*
 * Immutable ItemBase whose monitor, index and parent-task getters return the values given to the
 * constructor; the source record is stored but no override here reads it. The index is a boxed
 * Integer, so a null passed in is returned as null.
 */
package app.util;

/**
 * An item holding its parent task, source record, monitor and index.
 */
public final class ResolvedItem extends ItemBase {
    public final TaskNode parentTask;
    public final SourceRecord sourceRecord;
    public final Monitor monitor;
    public final Integer index;

    public ResolvedItem(TaskNode parentTask, SourceRecord sourceRecord, Monitor monitor, Integer index) {
        this.parentTask = parentTask;
        this.sourceRecord = sourceRecord;
        this.monitor = monitor;
        this.index = index;
    }

    @Override
    public Monitor getMonitor() {
        return this.monitor;
    }

    @Override
    public Integer getIndex() {
        return this.index;
    }

    @Override
    public TaskBase getParentTask() {
        return this.parentTask;
    }
}
