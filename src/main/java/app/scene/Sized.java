/*
 * Declares float width and height accessors, the same signatures as Dimensioned.
 */
package app.scene;

public interface Sized
{
    void setWidth(float width);

    float getWidth();

    void setHeight(float height);

    float getHeight();
}
