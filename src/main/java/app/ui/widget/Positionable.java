/*
 * Contract for objects whose position can be set from coordinates, replaced whole, or read back.
 */
package app.ui.widget;

public interface Positionable {

    void setXY(float x, float y);

    void setPosition(Position pos);

    Position getPosition();

}
