/**
 * Holds the texts of the start menu in static fields, as Strings holds the game's.
 */
public final class Resources {

	public static String menuTitle = "PickNShootII";
	public static String startLabel = "Start";
	public static String loginLabel = "Login";
	public static String exitLabel = "Exit";
}
