/**
 * Holds a mutable integer x and y pair in public fields.
 */
public final class Point2D {
	public int posX; 
	public int posY; 

	public Point2D(int x, int y)
	{
		posX = x;
		posY = y;
	}
}
