package app.scene;

import app.util.FavoriteColors;

/**
 * Paired getters and setters for shape properties. Stroke, max and position all use StrokeStyle,
 * and start and end both use TcpSettings, so the type alone does not tell them apart.
 */
public interface ShapeAttributes
{
    void setLayer(byte layer);

    void setOpacity(float opacity);

    void setFillColor(ColorSpec color);

    void setStroke(StrokeStyle stroke);

    void setShadow(ShadowParams shadow);

    void setItems(Sequence items);

    void setSize(Dimension2D size);

    void setGradient(GradientTransform gradient);

    void setStart(TcpSettings start);

    void setPalette(FavoriteColors palette);

    void setTitle(String title);

    ColorSpec getFillColor();

    void setBlendMode(byte blendMode);

    void setSpeed(float speed);

    void setStrokeColor(ColorSpec color);

    void setMax(StrokeStyle max);

    void setEnd(TcpSettings end);

    void setName(String name);

    ColorSpec getStrokeColor();

    void setPosition(StrokeStyle position);

    void setCaption(String caption);

    void setData(byte[] data);

    byte[] getData();

    Sequence getItems();

    String getTitle();

    String getCaption();

    FavoriteColors getPalette();

    StrokeStyle getStroke();

    StrokeStyle getMax();

    StrokeStyle getPosition();

    float getOpacity();

    TcpSettings getStart();

    TcpSettings getEnd();

    byte getBlendMode();

    float getSpeed();

    ShadowParams getShadow();

    byte getLayer();

    Dimension2D getSize();

    GradientTransform getGradient();

    String getName();
}
