/*
 * Mutable pair of float coordinates; the no-argument constructor starts both at 0.5, and set is
 * package-private.
 */
package app.ui.toolbar;

public class Position2D {

    float posX, posY;

    public Position2D()
    {
        posX = posY = 0.5f;
    }

    public Position2D(float posX, float posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    void set(float posX, float posY)
    {
        this.posX = posX;
        this.posY = posY;
    }
}
