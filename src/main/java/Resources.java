/**
 * Holds the texts of the start menu in static fields, as Strings holds the game's.
 */
public final class Resources {

	/**
	 * The fields are not final, so assigning one changes what is built later. Screens that already
	 * exist keep their text.
	 */
	public static String menuTitle = "PickNShootII";
	public static String startLabel = "Start";
	public static String loginLabel = "Login";
	public static String exitLabel = "Exit";
	public static String userLabel = "User";
	public static String passwordLabel = "Password";
	public static String okLabel = "OK";
	public static String backLabel = "Back";
	public static String waitText = "Signing in...";
	public static String errorTitle = "Error";
	/**
	 * Ends with a space because the status code is appended to it.
	 */
	public static String refusedText = "Login refused: ";
}
