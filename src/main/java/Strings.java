/**
 * Holds the game's user-visible texts in static fields that only the constructor fills, so any
 * label or text read before a Strings object is built is null. Each construction assigns the same
 * fixed English values again. It first builds the help texts, then builds the about texts step by
 * step with StringBuffer, and sets the menu titles and command labels last.
 */
public final class Strings {

	public static String okLabel;
	public static String newGameLabel;
	public static String exitGameLabel;
	public static String resumeGameLabel;
	public static String doneLabel;
	public static String giveUpLabel;
	public static String highScoresLabel;
	public static String helpLabel;
	public static String settingsLabel;
	public static String backLabel;
	public static String selectLabel;
	public static String menuLabel;
	public static String yesLabel;
	public static String noLabel;
	public static String fastAnimationLabel;
	public static String warningTitle;
	public static String exitWarningMessage;
	public static String loadLabel;
	public static String saveLabel;
	public static String errorTitle;
	public static String saveErrorMessage;
	public static String gameSavedMessage;
	public static String gameSavedNotice;
	public static String loadErrorMessage;
	
	
	
	
/**
 * The trailing space separates the name from the sentence appended right after it in both about
 * texts.
 */
private static String appName= "PickNShoot ";
    
    /**
     * Has four slots, filled by the constructor in the order objective, about, scoring and key
     * guide. Each slot is null until then.
     */
    public static String[] menuTitles = new String[4];
    
    /**
     * The help, scoring and key guide texts separate their paragraphs with embedded newline
     * characters.
     */
    public static String helpText;
    public static String scoringText;
    public static String keyGuideText;

    
    /**
     * Has the same content as aboutText without the web and email lines, and only the constructor
     * assigns it.
     */
    private static String shortAboutText;
    public static String aboutText;
    
    
   

    
    public Strings() {
    
	
    
    // The adjacent literals form one compile-time constant, so this assignment does no runtime
    // concatenation. Its key list covers 2, 8, 5, 4 and 6, and keyGuideText adds the * and 0 keys.
    helpText = "You can access the menu at any time by pressing LEFT SOFT key or the pound (#) key.\n" +
			   "PickNShoot is a fast paced arcad/shoot/strategy game. A Very simple to learn, but hard to " +
			   "master. You control a small cannon and your object is match pieces picked from two sides of " +
			   "the screen.\n During the game columns of pieces will be added to " +
			   "the left and to the right alternatively, and the game is considered over when pieces reach the " +
			   "cannon or cross the limit-lines at the two sides of the cannon (dotted vertical lines).\n " +
			   "Use your cannon to pick pieces from one side and throw it to the other side. You can pick " +
			   "multiple pieces if they are the same (if you have picked a red star then you can pick more " +
			   "red stars). When you pick more than one piece a small number over the cannon will indicate " +
			   "the number of pieces the cannon hold.\n " + "When three or more similar pieces get in touch, " +
			   "they will disappear. Your goal is to get the highest score by preventing the pieces from " +
			   "reaching the cannon\n  You have to be fast enough or new columns of pieces will appear. " +
			   "As you advance in levels the game will get harder with faster column adding and different " +
			   "new shapes introduced. \nKeys: You can maneuve the movement of the cannon by pressing (2) " +
			   "to go up and (8) to go down. You can also flip the direction of the cannon by pressing (5). " +
			   "To pick or shoot a piece press (4) or (6) depending on the side of the piece: (4) will pick " +
			   "from the left and shoot to the left, and (6) will pick from the right and shoot to the right."; 
			   
					
    // States that each removed piece is worth 5 points on level one and one point more on each
    // later level.
    scoringText  = "On the first level; You will get 5 points for every piece that you will remove," +
				   " This score will increase by one on each level. \n As time passes the game get tougher " +
				   "because new pieces will be added to the game.\n"; 
					
					
	keyGuideText = " (2) Move up.\n (8) Move down.\n (5) flip the direction of the cannon.\n  " +
				   "(4) Pick a piece from the left if the cannon is heading right and shoot a piece to the " +
				   "left if the cannon is heading left.\n (6) Pick a piece from the right if the cannon is " +
				   "heading left and shoot a piece to the right if the cannon is heading right.\n (*) " +
				   "Hint on/off.\n (0) Pause/resume.\n"; 
				   
    // Resets appName to its initial value just before it is embedded in the about text.
    appName = "PickNShoot ";
    // aboutText is built in three passes, each wrapping the previous result in a new StringBuffer.
    // Because appName ends in a space, the first pass leaves two spaces between the name and
    // MIDlet.
    aboutText = (new StringBuffer()).append("Name: ").append(appName).append(" MIDlet").toString();
    aboutText = (new StringBuffer()).append(aboutText).append(".").toString();
    
    aboutText = (new StringBuffer()).append(aboutText).
    append("\n Version: ").append("2.0").append("\n Build: ").
    append("0.").append("\n ").append(appName).
    append("is an arcad shooting game.\n This MIDlet is copyrighted to Acme Studio 2002.\n").
    append("Web: www.acme-studio.example.\n Email: support@acme-studio.example.\n").
    append("Warning: This computer program is protected by copyright law and international ").
    append("treaties. Unauthorized reproduction or distribution of this program or any portion ").
    append("of it may result in severe civil and criminal penalties and will be prosecuted to ").
    append("the maximum extend possible under the law.").toString();
    
    // shortAboutText repeats the same three-pass build, so any shared wording has to be changed in
    // both places.
    appName = "PickNShoot ";
    shortAboutText = (new StringBuffer()).append("Name: ").append(appName).append(" MIDlet").toString();
    shortAboutText = (new StringBuffer()).append(shortAboutText).append(".").toString();

    shortAboutText = (new StringBuffer()).append(shortAboutText).
        append("\n Version: ").append("2.0").append("\n Build: ").
        append("0.").append("\n ").append(appName).
        append("is a arcad shooting game.\n This MIDlet is copyrighted to Acme Studio 2002.\n").
        append("Warning: This computer program is protected by copyright law and international ").
        append("treaties. Unauthorized reproduction or distribution of this program or any portion ").
        append("of it may result in severe civil and criminal penalties and will be prosecuted to ").
        append("the maximum extend possible under the law.").toString();

    
    
    
        // The order of these assignments sets which title each menuTitles slot holds.
        menuTitles[0] = "Objective";
        menuTitles[1] = "About";
        menuTitles[2] = "Scoring";
        menuTitles[3] = "Key Guide";
    

		// The help and settings labels end in two dots, while the saved notice and the error
		// messages end in a newline.
		okLabel = "Ok";
		selectLabel = "Select";
		newGameLabel = "New Game";
		exitGameLabel = "Exit Game";
		resumeGameLabel = "Resume Game";
		doneLabel = "Done";
		giveUpLabel = "Give up";
		highScoresLabel = "High Scores";
		helpLabel = "Help. .";
		settingsLabel = "Settings. .";
		backLabel = "Back";
		menuLabel = "Menu";
		yesLabel = "Yes";
		noLabel = "No";
		fastAnimationLabel = "Fast Animation";
		warningTitle = "Warning!";
		exitWarningMessage = "You are about to exit the program! Are you sure?";
		loadLabel = "Load";
		saveLabel = "Save";
		errorTitle = "Error";
		saveErrorMessage = "There was an error while trying to save the game!\n";
		gameSavedMessage = "Game Saved!";
		gameSavedNotice = "Your game was saved!\n";
		loadErrorMessage = "There was an error while trying to load the previous game!\n";
    }	
}
