/*
 * Declares the property accessors that a shape implements for stroke geometry, fill and stroke
 * paint, shadow, children, transform and id. It carries no state or logic of its own.
 */
package app.scene;

import app.util.FavoriteColors;

/**
 * Paired getters and setters for shape properties. Blur, fillBlur and strokeBlur all use
 * StrokeStyle, and fillSource and strokeSource both use TcpSettings, so the type alone does not
 * tell them apart.
 */
public interface ShapeAttributes
{
    void setStrokeJoin(byte strokeJoin);

    void setStrokeWidth(float strokeWidth);

    /**
     * Fill color exists both as a ColorSpec here and as text through setFillColorText. The
     * interface sets them through separate methods and does not tie one to the other.
     */
    void setFillColor(ColorSpec color);

    void setFillBlur(StrokeStyle fillBlur);

    /**
     * setShadow takes full ShadowParams while setShadowId takes a String, so the shadow has two
     * independent setters.
     */
    void setShadow(ShadowParams shadow);

    void setItems(Sequence items);

    void setMirror(Dimension mirror);

    void setTransform(GradientTransform transform);

    void setFillSource(TcpSettings fillSource);

    void setPalette(FavoriteColors palette);

    void setStrokeColorText(String strokeColorText);

    ColorSpec getFillColor();

    void setStrokeCap(byte strokeCap);

    void setMiterLimit(float miterLimit);

    void setStrokeColor(ColorSpec color);

    void setStrokeBlur(StrokeStyle strokeBlur);

    void setStrokeSource(TcpSettings strokeSource);

    void setFillColorText(String fillColorText);

    ColorSpec getStrokeColor();

    void setBlur(StrokeStyle blur);

    void setShadowId(String shadowId);

    /**
     * The id is a raw byte array, unlike the String shadowId.
     */
    void setId(byte[] id);

    byte[] getId();

    Sequence getItems();

    String getStrokeColorText();

    String getShadowId();

    FavoriteColors getPalette();

    StrokeStyle getFillBlur();

    StrokeStyle getStrokeBlur();

    StrokeStyle getBlur();

    float getStrokeWidth();

    TcpSettings getFillSource();

    TcpSettings getStrokeSource();

    byte getStrokeCap();

    float getMiterLimit();

    ShadowParams getShadow();

    byte getStrokeJoin();

    Dimension getMirror();

    GradientTransform getTransform();

    String getFillColorText();
}
