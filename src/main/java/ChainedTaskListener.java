/**
 * Ends the controller's task before forwarding start or failure to the optional next listener;
 * finish calls finishTask instead, then forwards. With no next listener, failures go to
 * handleError.
 */
final class ChainedTaskListener implements TaskListener {

  private final App controller;
  private final TaskListener next;

  public ChainedTaskListener(App controller, TaskListener next) {
    this.controller = controller;
    this.next = next;
  }

  public final void start() {
    controller.endTask();
    if(next != null) next.start();
  }

  public final void fail(Exception ex) {
    controller.endTask();
    if(next != null) next.fail(ex);
    else controller.handleError(ex);
  }

  public final void finish() { 
    controller.finishTask();
    if(next != null) next.finish();
  }
}
