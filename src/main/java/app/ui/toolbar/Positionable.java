/*
 * Objects whose Position2D can be set, read, or moved to a given x and y.
 */
package app.ui.toolbar;

public interface Positionable {
    void setPosition(Position2D position);
    Position2D getPosition();
    void moveTo(float x, float y);
}
