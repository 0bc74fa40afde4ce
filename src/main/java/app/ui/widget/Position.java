/*
 * A mutable x/y pair, both starting at 0.5; the fields and setXY are package-private.
 */
package app.ui.widget;

public class Position {
    float posX = 0.5f;
    float posY = 0.5f;

    public Position() {
    }

    public Position(float x, float y) {
        posX = x;
        posY = y;
    }

    void setXY(float x, float y) {
        this.posX = x;
        this.posY = y;
    }
}
