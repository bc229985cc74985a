import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

/** a canvas showing the help menu; its entries open the help, about and
      scoring texts or show the key guide */
public final class HelpCanvas extends Canvas implements CommandListener
{
  /** the about text */
  private static String aboutText;
  
  /** the help text */
  private static String helpText;
  
  /** the scoring text */
  private static String scoringText;
  
  /** a list of menu item titles */
  private String[] menuItems = new String[Strings.menuTitles.length];
  
  private int canvasHeight, canvasWidth;
  private int selectedIndex;
  
  /** the owning PNS application object */
  private PickNShootII owner;
  
  /** the font of the menu items */
  private Font menuFont;
  
  /** the text shown on the text form */
  private StringItem textItem;
  
  /** the text form */
  private Form textForm;
  
  private Command backCommand, selectCommand;
  
  public HelpCanvas(PickNShootII owner)
  {
    aboutText = Strings.aboutText;
    helpText = Strings.helpText;
    scoringText = Strings.scoringText;
    
    // create the menu
    for(int i = 0; i < Strings.menuTitles.length; i++)
        menuItems[i] = Strings.menuTitles[i];
    
    // setup the local owner reference
    this.owner = owner;
    
    // turn off the showing the guide
    showingGuide = false;
    // create the back command of the text form
    backCommand = new Command(Strings.okLabel, Command.BACK, 1);
    
    // set the menu font based on the size class
    if(GameCanvas.sizeClass == 1)
    {
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
    else
    {
        if(GameCanvas.sizeClass == 2)
        {
            menuFont = Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        else if(GameCanvas.sizeClass == 4)
        {
            menuFont = Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
    }
    
    textItem = new StringItem("", "");
    textForm = new Form("");
    
    textForm.addCommand(backCommand);
    
    textForm.append(textItem);
    
    textForm.setCommandListener(owner);
    
    // create the select command
    selectCommand = new Command(Strings.selectLabel, Command.SCREEN, 0);
    
    // create the back command
    Command backCommand = new Command(Strings.backLabel, Command.BACK, 1);
    
	// add the select and back buttons to the canvas
	addCommand(selectCommand);
    addCommand(backCommand);        
    
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable disp)
  {
    String label = c.getLabel();
    // handle the select choice
	if(label == Strings.selectLabel)
	  {
		switch(selectedIndex)
		  {
		  // Entries 0 to 2 show a text page in the shared form, whose back command is handled by
		  // the owner, not this canvas.
		  case 0: // show the help text
            System.gc();
              // set the string item for the text
              textItem.setText(helpText);
              // set the title of the form
			textForm.setTitle(Strings.menuTitles[0]);
              // display the text form
            owner.display.setCurrent(textForm);
			break;
              
		  case 1: // show the about text
            System.gc();
              // set the string item for the text
              textItem.setText(aboutText);
              // set the title of the form
              textForm.setTitle(Strings.menuTitles[1]);
              // display the text form
            owner.display.setCurrent(textForm);
			break;
              
            case 2: // show the scoring text
            System.gc();
              // set the string item for the text
              textItem.setText(scoringText);
              // set the title of the form
              textForm.setTitle(Strings.menuTitles[2]);
              // display the text form
            owner.display.setCurrent(textForm);
            break;
		  // Entry 3 shows the key guide by drawing on this canvas, except on size class 2, where
		  // paint switches to a text page.
		  case 3:
            showingGuide = true;
            repaint();
			break;
			
		  }
		return;
	  }
        
    // handle the back command
    if(label == Strings.backLabel)
    {
        // Back first leaves the key guide and only from the menu returns to the owner's current
        // menu.
        if(showingGuide)
        {
            showingGuide = false;
            repaint();
        }
        else
        {
            owner.display.setCurrent(owner.currentMenu);
        }
    }
  }
    
  private boolean showingGuide;
  
  // draw the background, then either the menu or the key guide
  public final void paint(Graphics g)
  {
    g.setColor(0x00FCFCFC);
	canvasHeight = getHeight();
	canvasWidth = getWidth();
	g.fillRect(0, 0, canvasWidth, canvasHeight);
    g.setColor(0x00000001);
    // if we are showing the guide, stop showing the menu
    if(!showingGuide)
    {
        for(int i = 0; i < menuItems.length; i++)
        {
            // set the font for the menu
            g.setFont(menuFont);
            
            if(i == selectedIndex)
                g.setColor(0x000000FF);
            else
                g.setColor(0x00FCFCFC);
            
            // Each row is the font height plus 4 pixels apart; with a 16 pixel font row 2 starts
            // at y 40.
            g.fillRect(0, i * (menuFont.getHeight() + 4), canvasWidth, menuFont.getHeight());
            if(i == selectedIndex)
                g.setColor(0x00FCFCFC);
            else
                g.setColor(0x000000FF);
            
            // Text is centred by subtracting its width from the canvas width and halving it.
            g.drawString(menuItems[i], (getWidth() - menuFont.stringWidth(menuItems[i])) / 2, i * (menuFont.getHeight() + 4), Graphics.TOP | Graphics.LEFT);
        }
    }
    // show the guide
    else
    {
        // On size class 2 painting switches to the text form and clears the flag, so the guide
        // image is never drawn there.
        if(GameCanvas.sizeClass == 2)
        {
            // turn off painting the guide
            showingGuide = false;
            
            System.gc();
            // set the string item text
            textItem.setText(Strings.keyGuideText);
            // change the form title
            textForm.setTitle(Strings.menuTitles[3]);
            // display the text form
            owner.display.setCurrent(textForm);
        }
        else
        {
			try
			{
				// load the image into memory
			  Image keysImage = Image.createImage(GameCanvas.devicePath + "/keyguide.png");

              // draw the image
			  g.drawImage(keysImage, (canvasWidth - keysImage.getWidth()) / 2, (canvasHeight - keysImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			} catch(Exception e) {}
        }
    }
  }
  
  /**
   * Starts at 0, so the first sequence begins at case 0 expecting 4; after any wrong key it drops
   * to -1 and then needs 9 first.
   */
  private int keyStep;

  public final void keyPressed(int keyCode)
  {
    // while the guide is shown, follow the key sequence 9, 4, 7, 6, 8, 7;
    //   otherwise the arrow keys select from the menu
    if(showingGuide)
    {
        switch(keyStep)
        {
        case -1: // idle; waits for 9
            if(keyCode == Canvas.KEY_NUM9) keyStep++;
            break;
        case 0: // first key is 4
            if(keyCode == Canvas.KEY_NUM4) keyStep++; else keyStep = -1;
            break;
        case 1: // second key is 7
            if(keyCode == Canvas.KEY_NUM7) keyStep++; else keyStep = -1;
            break;
        case 2: // third key is 6
            if(keyCode == Canvas.KEY_NUM6) keyStep++; else keyStep = -1;
            break;
        case 3: // fourth key is 8
            if(keyCode == Canvas.KEY_NUM8) keyStep++; else keyStep = -1;
            break;
        case 4: // fifth key is 7
            // The last key of the sequence only triggers a repaint and leaves keyStep at 4.
            if(keyCode == Canvas.KEY_NUM7) repaint(); else keyStep = -1; 
            break;
        }
    }
    else // the navigation keys move the menu selection
    {
        switch(getGameAction(keyCode))
		{
        case Canvas.UP:
            // Up from the first entry wraps to the last; down past the last wraps to the first.
            if(--selectedIndex < 0)

				selectedIndex = menuItems.length - 1;
            repaint();
            break;
            
        case Canvas.DOWN:
            if(++selectedIndex == menuItems.length)

				selectedIndex = 0;
            repaint();
            break;
            
        case Canvas.FIRE:
            // Fire acts like select; a null screen is passed since commandAction does not read it.
            commandAction(selectCommand, null);
            break;
            
        case Canvas.LEFT:
            break;
            
        case Canvas.RIGHT:
            break;
        }
    }
  }
}
