/*
 * Adds its command to the App controller when the task starts, passes any failure to the
 * controller's reportError, and does nothing on finish.
 */
import javax.microedition.lcdui.Command;

final class AddCommandListener implements TaskListener {

  private final App controller;
  private final Command command;

  public AddCommandListener(App controller, Command command) {
    this.controller = controller;
    this.command = command;
  }

  public final void start() {
    controller.addCommand(command);
  }

  public final void finish() { 
  }

  public final void fail(Exception ex) {
    controller.reportError(ex);
  }
}
