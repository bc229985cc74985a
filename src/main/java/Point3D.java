/**
 * Holds a mutable integer x, y and z triple in public fields.
 */
public class Point3D {
	public int posX;
	public int posY;
	public int posZ;
	
	public Point3D(int x, int y, int z) 
	{
		posX = x;
		posY = y;
		posZ = z;
		
	}
}
