import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class PickNShootII extends MIDlet implements CommandListener
{
    static { System.gc(); }
    
    /** the display of this MIDlet */
    public Display display;
    private GameCanvas gameCanvas;
    
    private SaveManager progress;
    
    private Command cancelExitCommand;
    
    private Command exitCommand;
    
    public Command saveNameCommand, saveCommand;
    
    private Command mainMenuCommand, saveOptionsCommand;
    
    /** the help screen canvas, used for showing both the help text and the
     *   key guide
     */
    private HelpCanvas helpCanvas;
    
    
    /** the settings screen form */
    private Form optionsForm;
    private ChoiceGroup optionsChoice;
    
    /** a flag to indicate whether the game is running */
    public boolean running;
    
    /** clears the running flag */
    public final void stopRunning() { running = false; }
    
    /** called when the app is terminated; saves the data and hands the
       shutdown over to the wrapper
    */
    public void destroyApp(boolean unconditional)
    {
		try
		{
			// Progress is null until initMenus has run, so an early shutdown skips the save.
			if (progress != null) progress.saveData();
			
			// Any exception from saving or shutdown is swallowed, so a failed save never stops the
			// exit path.
			WRAPPER.shutdownChecked(this);
		} catch (Exception e) { }
    }
    
    
    /** called when the app is paused */
    public void pauseApp() { }
    
    /** called when the app is started; creates the game canvas, shows it and
         starts its thread if there is none yet
	*/
    public void startApp()
    {
        System.gc();
        // setup in Strings
        new Strings();
        // setup the game canvas; a resume after a pause keeps the one there is
        if (gameCanvas == null) gameCanvas = new GameCanvas(this);
        
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        
        // if this is the first run, get a thread started for the gameCanvas
        if(gameCanvas.gameThread == null)
        {
            // setup the thread for the game canvas
            gameCanvas.gameThread = new Thread(gameCanvas);
            // run the canvas
            gameCanvas.gameThread.start();
        }
    }
    
    /**
     * Builds the commands, the options form and both menus; everything runs inside one try, so a
     * failure part way leaves later fields null and the catch hides it.
     */
    public final void initMenus()
    {
        try
        {
            running = true;
            
			// make sure everything is loaded at this point
			gameCanvas.loadAssets();
			
			// The save manager must exist before any command arrives, because the back, save and
			// load branches call it without a null check.
			progress = new SaveManager(gameCanvas);
			
			// load the saved data
			progress.loadData();

			// setup the menu commands
			new Command(Strings.exitGameLabel, Command.SCREEN, 4);
			// Commands created without keeping a reference are never added to any screen; they
			// only build the objects, and their labels are still matched by text in commandAction.
			new Command(Strings.giveUpLabel, Command.SCREEN, 0);
			mainMenuCommand = new Command(Strings.menuLabel, Command.SCREEN, 1);
			new Command(Strings.newGameLabel, Command.SCREEN, 0);
			saveNameCommand = new Command(Strings.doneLabel, Command.BACK, 1);
			new Command(Strings.settingsLabel, Command.SCREEN, 2);
			saveCommand = new Command(Strings.saveLabel, Command.SCREEN, 3);
			new Command(Strings.loadLabel, Command.SCREEN, 3);
			saveOptionsCommand = new Command(Strings.backLabel, Command.BACK, 1);
			new Command(Strings.resumeGameLabel, Command.SCREEN, 0);
			new Command(Strings.helpLabel, Command.BACK, 1);
			new Command(Strings.highScoresLabel, Command.SCREEN, 2);
			
            // The exit confirmation reuses the yes and no labels, so these two commands are what
            // commandAction sees on that form, not the menu entries.
            exitCommand = new Command(Strings.yesLabel, Command.SCREEN, 1);
            cancelExitCommand = new Command(Strings.noLabel, Command.BACK, 1);
			
			helpCanvas = new HelpCanvas(this);
            optionsForm = new Form("");
			
            optionsForm.addCommand(saveOptionsCommand);
            
            optionsForm.setCommandListener(this);
            
			// add the options that apply to all versions of the game to the config screen
            if((GameCanvas.sizeClass == 2) || (GameCanvas.sizeClass == 4))
            {
                optionsChoice = new ChoiceGroup(Strings.settingsLabel, ChoiceGroup.MULTIPLE, new String[] { Strings.fastAnimationLabel }, null);
                    
            		optionsChoice.setSelectedIndex(0, GameCanvas.fastAnimation);
            }
            else
            {
            	if(GameCanvas.sizeClass == 1)
            	  {
            			optionsChoice = new ChoiceGroup(Strings.settingsLabel, ChoiceGroup.MULTIPLE, new String[] { Strings.fastAnimationLabel }, null);
            		
            			optionsChoice.setSelectedIndex(0, GameCanvas.fastAnimation);
            	  }
            	else
            	  {
            		  optionsChoice = new ChoiceGroup(Strings.settingsLabel, ChoiceGroup.MULTIPLE, new String[] { Strings.fastAnimationLabel }, null);
            		
            		optionsChoice.setSelectedIndex(0, GameCanvas.fastAnimation);
            	  }
            }
            
            // add the menu command to the game canvas and set it as the command listener
            gameCanvas.addCommand(mainMenuCommand);
            
            gameCanvas.setCommandListener(this);
            
            // add the options elements
            optionsForm.append(optionsChoice);
			
			// create the menu for the main menu
            mainMenu = new List("PickNShootII", List.IMPLICIT);
            
            mainMenu.append(Strings.newGameLabel, null);
            mainMenu.append(Strings.loadLabel, null);
            mainMenu.append(Strings.highScoresLabel, null);
            mainMenu.append(Strings.settingsLabel, null);
            mainMenu.append(Strings.helpLabel, null);
            mainMenu.append(Strings.exitGameLabel, null);
            
            mainMenu.setCommandListener(this);
            
            // set the current menu to the main menu
            currentMenu = mainMenu;
            
            
            // create the menu that appears when the game is active
            secondaryMenu = new List("PickNShootII", List.IMPLICIT);
            
            secondaryMenu.append(Strings.resumeGameLabel, null);
            secondaryMenu.append(Strings.giveUpLabel, null);
            secondaryMenu.append(Strings.saveLabel, null);
            secondaryMenu.append(Strings.settingsLabel, null);
            secondaryMenu.append(Strings.helpLabel, null);
            
            secondaryMenu.setCommandListener(this);
            
			gameCanvas.loadBitmapFont();
			
            // Marking every asset as loaded is the last step, so it only happens if all menu setup
            // above finished without an exception.
            GameCanvas.loadedAssets = GameCanvas.totalAssets;
        } catch (Exception e) {}
    } 
	
    public void commandAction(Command command, Displayable screen)
    {
        try
        {
            String commandText;
          
            // a selection in the current menu is identified by the text of the chosen entry
            if( screen == currentMenu )
                commandText = currentMenu.getString( currentMenu.getSelectedIndex() );
            else
                 commandText = command.getLabel();
    			
			// see what the command is and respond to it
			
			if( commandText == Strings.okLabel )
			{
				display.setCurrent(helpCanvas);
				
				return;
			}
			
			// Back on the options form copies the checkbox into fastAnimation and saves before
			// returning, so the setting persists only through this path.
			if(commandText == Strings.backLabel)
			  {
                if ((GameCanvas.sizeClass == 2) || (GameCanvas.sizeClass == 4))
                    GameCanvas.fastAnimation = optionsChoice.isSelected(0);
                else
                	if(GameCanvas.sizeClass == 1)
                	{
                        GameCanvas.fastAnimation = optionsChoice.isSelected(0);                		
                	}
                	else
                	{
                        GameCanvas.fastAnimation = optionsChoice.isSelected(0);                		
                	}
                
                // save the data
                progress.saveData();
                
                  display.setCurrent(currentMenu);
                  
                  return;
			  }
			
			if(commandText == Strings.yesLabel)
			  {
				destroyApp(false);
				
				return;
			  }
			
			if(commandText == Strings.noLabel)
			{
				display.setCurrent(currentMenu);
				
				return;
			}
			
			if(commandText == Strings.exitGameLabel)
			  {
				  // A new confirmation form is built on every exit request, with no and yes both
				  // reporting back to this listener.
				  Form exitConfirmForm = new Form(Strings.warningTitle);
				  
				  exitConfirmForm.append(new StringItem("", Strings.exitWarningMessage));
				  
                  exitConfirmForm.addCommand(cancelExitCommand);
                  exitConfirmForm.addCommand(exitCommand);
                  
                  exitConfirmForm.setCommandListener(this);
                  
                  display.setCurrent(exitConfirmForm);
                  
                  return;
			  }
			
			if(commandText == Strings.menuLabel)
			  {
				display.setCurrent(currentMenu);
				
				return;
			  }
			
			// The secondary menu is chosen before the game starts, so menu returns during play
			// offer resume and give up.
			if(commandText == Strings.newGameLabel)
			  {
				// switch to the menu that has the resume and give up buttons
                useSecondaryMenu();
				  
				// set demo mode to false, of course
				gameCanvas.demoMode = false;
                
                // setup a new grid
                gameCanvas.resetGame();
                
				// set the canvas state for a new game
				gameCanvas.state = 12;
                
				display.setCurrent(gameCanvas);
                
                return;
			  }
			
			// Giving up returns to the main menu and sets the canvas state to 0.
			if(commandText == Strings.giveUpLabel)
			  {
				// switch to the menu that has the new game and load buttons
				useMainMenu();
				
				gameCanvas.state = 0;
				
                display.setCurrent(currentMenu);
                
                return;
			  }
			
            if(commandText == Strings.settingsLabel)
			  {
                display.setCurrent(optionsForm);
                
                return;
			  }
			
			if(commandText == Strings.helpLabel)
            {
                display.setCurrent(helpCanvas);
                
                return;
            }
			
			if(commandText == Strings.saveLabel)
			{
				if(!progress.saveGrid(GameCanvas.columns, GameCanvas.rows, gameCanvas.grid))
				{
					Alert errorAlert = new Alert(Strings.errorTitle, Strings.saveErrorMessage, null, AlertType.ERROR);
					
					display.setCurrent(errorAlert);
				}
				else
				{
					Alert confirmAlert = new Alert(Strings.gameSavedMessage, Strings.gameSavedNotice, null, AlertType.CONFIRMATION);
					
					display.setCurrent(confirmAlert);
				}
				
				return;
			}
			
			if(commandText == Strings.loadLabel)
			{
				// The first load only tests whether a saved grid exists; the grid is reset
				// afterwards and loaded a second time so the reset does not wipe it.
				if(!progress.loadGrid(gameCanvas.grid))
				{
					Alert errorAlert = new Alert(Strings.errorTitle, Strings.loadErrorMessage, null, AlertType.ERROR);
					
					display.setCurrent(errorAlert);
				}
				else
				{
					// switch to the menu that has the resume and give up buttons
					useSecondaryMenu();
					
					gameCanvas.resetGame();
					
					progress.loadGrid(gameCanvas.grid);
					
					// set the canvas state for a loaded game
					gameCanvas.state = 16;
					
					display.setCurrent(gameCanvas);
				}
				
				return;
			}
			
			if(commandText == Strings.resumeGameLabel)
			  {
				display.setCurrent(gameCanvas);
				
				return;
			  }
			
			// Done on the name entry also ends in the high score view, after storing the name.
			if(commandText == Strings.highScoresLabel || commandText == Strings.doneLabel)
            {
			  	if(commandText == Strings.doneLabel)
			  	{
			  		// An empty name stores no score; a longer one is cut to its first three
			  		// characters, so "ABCDE" is saved as "ABC".
			  		if(gameCanvas.nameField.getString().length() != 0)
			  		{
			  			// keep at most three characters of the name
			  			if(gameCanvas.nameField.getString().length() > 3)
			  			{
			  				gameCanvas.highScores.insertScore(gameCanvas.score, gameCanvas.nameField.getString().substring(0, 3));
			  			}
			  			// otherwise use the whole name
			  			else
			  			{
			  				gameCanvas.highScores.insertScore(gameCanvas.score, gameCanvas.nameField.getString());
			  			}
			  		}
			  		
			  		// reset the string field
			  		gameCanvas.nameField.setString("");
			  	}
            	  System.gc();
            	// show the high scores
                gameCanvas.showHighScores();
                  // show the game canvas
                display.setCurrent(gameCanvas);
                // reset the score
                gameCanvas.score = 0;
            }
        } catch (Exception e) {}
    }
    
    /** a menu that appears when the game is active */
    private List secondaryMenu;
    
    /** a menu that appears when the game is inactive */
    private List mainMenu;
    
    /** the current menu being used */
    public List currentMenu;
    
    /** display the secondary menu */
    private void useSecondaryMenu()
    {
        // switch to the menu that has the resume and give up buttons
        currentMenu = secondaryMenu;
    }
    
    /** display the main menu */
    public final void useMainMenu()
    {
        // switch to the menu that has the new game and load buttons
        currentMenu = mainMenu;
    }
}
