import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Represents the main menu of the application. Shows items, handles user
 * input and maintains the appearance of the menu.
 */
public final class MenuScreen extends Canvas {

    /** The items to show in the menu. */
    private final MenuItem[] items;

    /** The logo image that is displayed in the menu canvas, or null if none. */
    private final Image logoImage;


    /** The font for the menu items and the title. */
    private final Font menuFont;

    /** The small font used for the welcome string. */
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** The height of the menu font. */
    private final int fontHeight;


    /** The background color for the menu. */
    private final int backgroundColor;

    /** The font color of unselected menu items and other text. */
    private final int menuFontColor;

    /** The font color of the selected menu item. */
    private final int selectFontColor;

    /** The background color of the selected menu item. */
    private final int selectBackgroundColor;

    /** The color of the line around the selected menu item. */
    private final int selectBorderColor;

    /** The color of the line below the menu screen title. */
    private final int titleBorderColor;

    /** The background color of the menu screen title. */
    private final int titleBackgroundColor;

    /** The font color of the menu screen title. */
    private final int titleFontColor;


    /** Whether to show the user name. */
    private final boolean showUser;

    /** Whether to center the logo image. */
    private final boolean centerLogo;


    /** The index of the selected option in the menu. */
    private int selectedIndex;

    /** The vertical offset applied for scrolling the menu. */
    private int scrollOffset;

    /** The application controller. */
    private final App controller;

    /** Icon strip, one square frame of iconSize per icon. */
    private Image    					icon;
    /**
     * Zero when the icon strip fails to load, so item and title heights then depend on the font
     * height alone.
     */
    private int                         iconSize;


    /** Cached title and menu images, rebuilt when the width changes. */
    private Image    					titleImage;
    /**
     * Rebuilt only when getWidth() differs from the cached width, so a change of colors or items
     * after the first paint is not picked up.
     */
    private Image    					menuImage;


    /** The height of a single menu item. */
    private final int itemHeight;


    /**
    * Loads an immutable image resource. If the image does not exist, returns
    * <code>null</code>.
    * 
    * @param location the image location.
    * @return the given image; or <code>null</code> if failed.
    */
    private static Image loadImage(String location) {
        // Any exception, not only a missing resource, yields null; every caller must treat a null
        // image as "draw nothing".
        try {
            return Image.createImage(location);
        } catch (Exception e) {
           return null;
        }
    }

    /**
     * Constructs a new menu canvas to display the menu screen. The colors and
     * layout options of the menu come from application descriptor attributes.
     * @param controller The application controller.
     * @param items The menu items to display on the screen.
     */
    public MenuScreen(App controller, MenuItem[] items) {
        
    	// The title must be set before the first paint, because buildTitleImage returns null and
    	// no title bar is drawn when getTitle() is null.
    	setTitle(Resources.menuTitle);
        setFullScreenMode(true);
        
        MIDlet midlet = controller.getMIDlet();

        this.controller  = controller;

        this.items = items;

        // Create the menu font
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight  = menuFont.getHeight();


        // Fetch user interface colors for application descriptor and loads 
        // them
        titleBackgroundColor       = App.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);
        titleBorderColor           = App.parseInt(midlet.getAppProperty("MenuTitleBorderColor"),     0x3B3B3B);
        titleFontColor             = App.parseInt(midlet.getAppProperty("MenuTitleFontColor"),       0xFF9905);
        backgroundColor            = App.parseInt(midlet.getAppProperty("MenuBackgroundColor"),      0x000000);
        menuFontColor              = App.parseInt(midlet.getAppProperty("MenuFontColor"),            0x499BD5);
        selectBackgroundColor      = App.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"),0x0E283A);
        selectBorderColor          = App.parseInt(midlet.getAppProperty("MenuSelectBorderColor"),    0x323232);
        selectFontColor            = App.parseInt(midlet.getAppProperty("MenuSelectFontColor"),      0x499BD5);

        // Get boolean attributes for user name and logo centering
        showUser   = App.parseBoolean(midlet.getAppProperty("MenuShowUser"),  true);
        centerLogo = App.parseBoolean(midlet.getAppProperty("MenuCenterLogo"),true);

        // Load the logo for the canvas, if any
        logoImage = loadImage("/hovr/hovr.png");

        icon = loadImage("/hovr/icon.png");
        // Frames are taken to be square, so the strip height also serves as the width of each
        // frame.
        if (icon != null) iconSize = icon.getHeight();

        // Calculate the presumed height of each selectable item, best as
        // larger of item font height or icon image height. Finish the
        // calculation by adding constants for border width and padding
        itemHeight = (((fontHeight > iconSize) ? fontHeight : iconSize) + 2 + 2);
 
    }
    
    /**
     * Draws one frame of the icon strip by clipping to an iconSize square at (x, y) and shifting
     * the strip left; for example, frame 3 with iconSize 16 draws the strip at x - 48.
     */
    private void drawIcon(Graphics graphics, int icon_frame, int x, int y) {
		if (icon == null) return;

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth  = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		// setClip replaces the current clip rather than intersecting it, so the icon can paint
		// outside a clip the caller set; the old clip is put back afterwards.
		graphics.setClip(x, y, iconSize, iconSize);
		graphics.drawImage(icon,
				x - icon_frame * iconSize,
				y,
				Graphics.LEFT|Graphics.TOP);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

    /**
     * Draws every item in the unselected colors into one off-screen image; paint then draws the
     * selected item again on top of it.
     */
    private Image buildMenuImage() {

    	int width = getWidth();

    	if (menuImage == null || menuImage.getWidth() != width) {
    		// The height is items.length * itemHeight, so an empty items array gives a zero-height
    		// image, and createImage rejects a zero height.
    		menuImage = Image.createImage(width, items.length * itemHeight);

    		Graphics g = menuImage.getGraphics();
    		g.setFont(menuFont);

    		for(int i = 0; i<items.length; i++) {
    			drawMenuItem(items[i],g,width,i, 0, backgroundColor,backgroundColor,menuFontColor);
    		}
    	}
    	return menuImage;
    }


    /**
     * yoff is the top of the whole menu, not of this item; the row lies at yoff + index *
     * itemHeight.
     */
    private void drawMenuItem(MenuItem item,Graphics g,int width, int index,int yoff,
    		int bgcolor, int bcolor, int fcolor) {


    	int y = yoff + index * itemHeight;

    	// Draw the background for the item
    	g.setColor(bgcolor);
    	g.fillRect(0, y, width, itemHeight);

    	// Draw the border for the item
    	g.setColor(bcolor);
    	// drawRect covers width + 1 by itemHeight + 1 pixels, so the right and bottom edges fall
    	// one pixel outside the filled row.
    	g.drawRect(0, y, width, itemHeight);

    	// Draw the icon for item
    	final String action = item.getActionName();
    	// Frame 3 is used for any action not matched below; frame 0 is left for the title bar.
    	int icon_frame = 3;
    	if ("cmd:start".equals(action)) {
    		icon_frame = 1;
    	} else if ("cmd:login".equals(action)) {
    		icon_frame = 2;
    	} else if ("cmd:exit".equals(action)) {
    		icon_frame = 6;
    	} else if ("cmd:help".equals(action)) {
    		icon_frame = 4;
    	} else if ("cmd:community".equals(action)) {
    		icon_frame = 5;
    	}
    	int padding = 5;
    	// When no icon is loaded, iconSize is 0 and the label starts at x = 10, since padding is
    	// counted twice.
    	drawIcon(g,icon_frame,padding,y + (itemHeight - iconSize)/2 );

    	// Draw the label of the menu item
    	g.setColor(fcolor);
    	g.drawString(item.getLabel(), padding  + iconSize + padding, y + (itemHeight - menuFont.getHeight())/2,Graphics.LEFT|Graphics.TOP);
    }  


    private Image buildTitleImage() {

    	final String title = getTitle();
    	// With no title, nothing is cached and every call comes back here.
    	if (title == null) {
    		return null;
    	}

    	// Create a canvas for the title that is the width of the menu screen
    	// and measure the font and icon heights
    	int width = getWidth();
    	if (titleImage == null || (titleImage.getWidth() != width)) {
    		int border = 1;
    		int padding = 2;
    		// For example, a font height of 20 and an icon size of 16 give 20 + 2 + 4 = 26 pixels.
    		int height = (iconSize > fontHeight ? iconSize : fontHeight) + 2 * border+ 2 * padding;

    		titleImage = Image.createImage(width, height);
    		Graphics g = titleImage.getGraphics();
    		g.setColor(titleBackgroundColor);
    		g.fillRect(0,0,width,height);

    		g.setColor(titleBorderColor);
    		g.drawLine(0,height -1 , width, height-1);

    		drawIcon(g, 0, 4, padding + border);			

    		g.setFont(menuFont);
    		g.setColor(titleFontColor);

    		// The text is taken from getTitle() when the image is built, so a later setTitle does
    		// not show until the width changes.
    		g.drawString(getTitle(), 8 + iconSize, (height - menuFont.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
    	}
    	return titleImage;
    }


    /**
     * Paints the menu screen and its contents on the given graphics object.
     * @param graphics The graphics object.
     */
    protected final void paint(Graphics graphics) {
    	int width = getWidth();
        int height = getHeight();

        int y = 0;
        Image mimage;
        
        Image timage;

        // Draw the background for the menu
        graphics.setColor(backgroundColor);
        // The full screen is cleared before any clip is set, so the title bar's area is cleared as
        // well.
        graphics.fillRect(0, 0, getWidth(), getHeight());


        timage = buildTitleImage();
        if ( timage != null) {
        	// Draw the background for the title image
            graphics.drawImage(timage,0,0,Graphics.LEFT|Graphics.TOP);
            
            y += timage.getHeight();
            
            // Keeps the scrolled content from painting over the title bar; the clip is in screen
            // coordinates because it is set before the translate.
            graphics.setClip(0,timage.getHeight(),width,height - timage.getHeight());
            
            
        }            
        
        // scrollOffset is zero or negative, so the user line, the logo and the menu move up
        // together while the title bar stays in place.
        graphics.translate(0,scrollOffset);
        if (showUser) {
            final String[] credentials = UserProfile.getCredentials();
            // A name is shown only when the credentials array has exactly three entries; in any
            // other case the text reads "Unregistered".
            final String user = credentials != null && credentials.length == 3 ? credentials[0] :null;
            graphics.setColor(menuFontColor);
            graphics.setFont(smallFont);
            final String welcome = user != null ? new StringBuffer().append("Welcome ")
                                      .append(user).toString() : "Unregistered";
            graphics.drawString(welcome, width - smallFont.stringWidth(welcome) - 5,y,
                                Graphics.LEFT|Graphics.TOP);
            y += smallFont.getHeight();
        }


        // Reuses timage to hold the logo, which is no longer the title image from this point on.
        if ((timage = logoImage) != null) {
            graphics.drawImage(timage,centerLogo ? (width - timage.getWidth())/2 : 5,y,
                                Graphics.LEFT|Graphics.TOP);
            y += timage.getHeight();
        }

        if ((mimage = buildMenuImage()) != null) {
        	graphics.drawImage(mimage,0,y,Graphics.LEFT|Graphics.TOP);

        	graphics.setFont(menuFont);
        	// Paints the selected row again over the cached menu image in the selection colors;
        	// the font must be set first because drawMenuItem does not set it.
        	drawMenuItem(items[selectedIndex], graphics, width, selectedIndex, y, selectBackgroundColor,selectBorderColor,selectFontColor);
        	y += mimage.getHeight();
        }
    }


    /**
     * Notify the canvas that a key is pressed and that some action should be
     * taken. This keypress event handler moves the current selection on screen
     * or activates the selected menu item.
     * @param keycode The code of the key that was pressed.
     */
    protected final void keyPressed(int keycode)
    {
        // Game actions are tried first, so on devices that map 2, 5 or 8 to UP, FIRE or DOWN the
        // number-key switch below is never reached.
        switch(super.getGameAction(keycode))
        {
            case LEFT:
            case UP:
                moveSelectionUp();
                return;

            case RIGHT:
            case DOWN:
                moveSelectionDown();
                return;

            case FIRE:
                activateSelected();
                return;
        }

        switch(keycode)
        {
            case KEY_NUM2:
                moveSelectionUp();
                return;

            case KEY_NUM5:
                activateSelected();
                return;

            case KEY_NUM8:
                moveSelectionDown();
                return;
        }
    }


    /**
     * Called when the user activates the menu item that is currently selected.
     * This normally means pressing the center button of the phone.
     */
    private final void activateSelected()
    {
        // items is indexed before its null test, so a null array throws here and the test below
        // never guards anything.
        MenuItem item = items[selectedIndex];
        if(items != null) {
            controller.handleMenuItem(item);
     
        }
    }


    /**
     * Called when the user presses the down button on the device. Scrolls
     * the menu down and repaints the menu.
     */
    private final void moveSelectionDown()
    {
            // When the next item would not fit, only the view scrolls by one row; selectedIndex
            // stays the same until a later press finds it fits.
            if (selectedIndex + 1 < items.length) {
               if (fitsOnScreen(selectedIndex + 1)) {
                  selectedIndex++;
               } else {
                  scrollOffset -= itemHeight;
               }
               repaint();
            }
    }


    /**
     * Called when the user presses the up button on the device. Scrolls the
     * menu up and repaints the menu.
     */
    private final void moveSelectionUp()
    {
            // At the first item, pressing up still scrolls back toward the top, down to an offset
            // of 0.
            if (selectedIndex - 1 >= 0) {
               if(fitsOnScreen(selectedIndex - 1)) {
                  selectedIndex--;
               } else {
                  scrollOffset += itemHeight;
                  // The offset is clamped at 0, so the view never scrolls above the top of the
                  // content.
                  if (scrollOffset > 0) scrollOffset = 0;
               }
            } else {
               scrollOffset += itemHeight;
               if (scrollOffset > 0) scrollOffset = 0;
            }
            repaint();
    }


    /**
     * Checks if the menu item at the given index would fit on the screen.
     * @param index The index of the menu item.
     * @return <code>true</code> if the menu item fits; otherwise
     *         <code>false</code>.
     */
    private boolean fitsOnScreen(int index) {
       // Top position of menu relative to top of screen
       int top = scrollOffset + (showUser ? smallFont.getHeight() : 0);
       // Calling buildTitleImage here may create and cache the title image, just as paint does.
       Image timage = buildTitleImage();
       if (timage != null) top += timage.getHeight();
       if (logoImage != null) top += logoImage.getHeight();
       // Bottom position of item relative to top of screen
       int bottom = top + index * itemHeight;
       // Item is wholly off the top of the screen
       if (bottom < itemHeight) return false;
       // Item is wholly off the bottom of the screen
       if (bottom + 2 * itemHeight > getHeight()) return false;
       // An item fits only if its top is at least one row below the menu's top edge and two rows
       // still fit below it, which leaves a margin on both sides.
       return true;
    }

    /**
     * This method is called when the menu canvas is appearing. Switches the
     * canvas back to full screen mode.
     */
    protected final void showNotify() {
    	 // Full screen mode is set again because other screens shown in between may have left the
    	 // canvas in normal mode.
    	 this.setFullScreenMode(true);
    }
  
}
