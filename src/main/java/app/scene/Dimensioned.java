/*
 * Declares float width and height accessors, the same signatures as Sized.
 */
package app.scene;

public interface Dimensioned
{
    void setWidth(float width);

    float getWidth();

    void setHeight(float height);

    float getHeight();
}
