/**
 * Notified by a TaskRunner around its work: start before it, finish after it, and fail when
 * either step throws.
 */
interface TaskListener {

    /** Called before the task performs its work. */
    void start();

    /** Called after the work has completed without an exception. */
    void finish();

    /**
     * Called when the work, start or finish throws an exception.
     * @param ex The exception that was thrown.
     */
    void fail(Exception ex);
}
