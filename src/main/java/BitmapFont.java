/*
 * Renders text from one glyph-strip image by clipping a tile-sized window for each character and
 * sliding the whole image beneath it. The constructor stores the image and tile size in static
 * fields that the static drawText reads, so an instance must be built first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public static int tileWidth;
    private static int tileHeight;
    private static Image fontImage;

    /**
     * Size classes other than 1, 2 and 4 leave the image and tile size unset, and a failed image
     * load is ignored.
     */
    public BitmapFont() {
        try {

            if (GameCanvas.sizeClass == 4) {
            	fontImage = Image.createImage(new StringBuffer().append(GameCanvas.devicePath).append("/myfont.png").toString());
                tileWidth = 4;
                tileHeight = 5;
            
            } else if (GameCanvas.sizeClass == 2 || GameCanvas.sizeClass == 1)	{        	
                fontImage = Image.createImage(new StringBuffer().append(GameCanvas.devicePath).append("/myfont.png").toString());
                tileWidth = 6;
                tileHeight = 7;
            } 
        } catch (IOException exception) {}
    }


    public static void drawText(Graphics g, String s, int x, int y, int dummy) {
        try {
        	int startX = x;
			
            byte [] text = s.getBytes();
            int i;
            for(i=0; i<text.length; i++) {
				
				g.setClip(x, y, tileWidth, tileHeight);
            
                // The glyph column shown is the byte minus the subtracted constant: '0' to ':'
                // give columns 0 to 10, 'A' to 'H' give 11 to 18, and 'I' to 'Z' give 0 to 17 on
                // the second tile row. For example, '1' at x=20 with width 6 draws the image at
                // 14, which puts column 1 in the clip.
                if(text[i] >= '0' && text[i] <= ':') {
                	g.drawImage(fontImage, startX + (i - text[i] + 48) * tileWidth, y, 	Graphics.LEFT | Graphics.TOP);
            	} else if(text[i] >= 'A' && text[i] <= 'H') {
            		g.drawImage(fontImage, startX + (i - text[i] + 54) * tileWidth, y, Graphics.LEFT | Graphics.TOP);
            	} else if(text[i] >= 'I' && text[i] <= 'Z') {
					// Letters from 'I' onwards are on the row above
					g.drawImage(fontImage, startX + (i - text[i] + 73) * tileWidth, y - tileHeight, Graphics.LEFT | Graphics.TOP);

            	}
           		// Any other byte, such as a lowercase letter or a space, draws nothing but still
           		// takes up one tile.
           		x += tileWidth;
            }
        } 
        catch(Exception e) {}
    }
}
