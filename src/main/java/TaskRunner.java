/**
 * A base class that is extended by interaction tasks (loading and 
 * sending data, etc). Derived classes should implement the performWork() 
 * method that contains the code to perform the required work in a separate
 * thread. This class also relies on a TaskListener, which can be used for
 * notification when the task has completed
 */
class TaskRunner implements Runnable {

    /** The application controller, for returning results to. */
    protected final App controller;
    
    /** A TaskListener to notify when work is complete */
    private TaskListener callback;



    /**
     * A constructor that creates a new task and stores the reference to the
     * application controller.
     * @param controller The application controller.
     */
    public TaskRunner(App controller) {
        // The callback starts as null, so the task runs with no notifications until setCallback is
        // called.
        this.controller = controller;
      
    }
    
    /**
     * Executed by the underlying thread. This method runs the derived
     * class's performWork method, notifying any TaskListener callback that
     * has been set up.
     */
    public final void run() {
       // Runs the hooks in order: start before the work, finish after it, and fail only if an
       // Exception is thrown in either step.
       try	{
           // An exception thrown by start or finish also goes to fail, so fail can be called
           // after start has already run.
           if (callback != null) callback.start();
           performWork();
           if (callback != null) callback.finish();
       } catch (Exception e) {
           if (callback != null) callback.fail(e);
       }
    }

    /**
     * A method that is called in order for the derived class to perform
     * some functionality.
     */
    protected void performWork() {
    }

    /**
     * Sets the TaskListener to serve as the callback for this task runner.
     * @param callback The task listener that is used for callback.
     */
    public final void setCallback(TaskListener callback) {
        this.callback = callback;
    }


}
