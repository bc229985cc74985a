/*
 * Extends Command with a key, extra text and an action name that callers read back through
 * getters. The four-argument constructor takes the action name and label before type and priority,
 * and leaves the key and extra text null.
 */
import javax.microedition.lcdui.Command;

final class MenuItem extends Command {

  private final String key;
  private final String extraText;
  private final String actionName;
  private final Runnable action;
  
  /**
   * The runnable argument is ignored: the action is always null.
   */
  private MenuItem(String key,int type,int priority,String actionName,String extraText, String label, Runnable runnable) {
    super(label,type,priority);
    this.key = key;
    this.actionName = actionName;
    this.extraText = extraText;
    this.action = null;
  }

  public MenuItem(String key, int type, int priority, String actionName, String extraText, String label) {
    this(key, type, priority, actionName, extraText, label, null);
  }

  public MenuItem(String actionName, String label, int type, int priority) {
    this(null, type, priority, actionName, null, label, null);
  }

  public final String getKey() {
    return key;
  }

  public final String getExtraText() {
    return extraText;
  }

  public final String getActionName() {
    return actionName;
  }

  public final Runnable getAction() {
    return action;
  }
}
