/**
 * A horizontal mover whose z is set to c, the same value as color; direction 0 moves right and any
 * other value moves left.
 */
public final class Mover extends Point3D {
    public int savedX ;
    public int savedY ;

    private int speed;
    public int color;
    private int direction;

	



    public Mover(int x, int y, int spd, int c,  int dir) {
        super(x, y, c);
        savedX = x;
        savedY = y;
        posX = savedX;
        posY = savedY;
        color = c;
        direction = dir;
        speed = spd; 
    }


    /**
     * Records the current position so the caller can restore it later.
     */
    public final void savePosition() {
        savedX = posX;
        savedY = posY;
    }

    public final void move() {
        if(direction == 0) {
        	posX += speed;
        } else {
        	posX -= speed;
        }
    }
}
