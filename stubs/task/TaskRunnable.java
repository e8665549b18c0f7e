// Stands in for the Facebook SDK's background tasks that InitTask schedules by number.
package task;

public final class TaskRunnable implements Runnable {
    public final int kind;

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
