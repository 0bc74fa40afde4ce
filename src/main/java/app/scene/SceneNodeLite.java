/*
 * Holds one image-shape node as a wire message with 28 numbered fields. As accept walks the input,
 * readField stores each field by number, and writeTo emits the same numbers in ascending order.
 * Fields 5 to 8 carry its own text and bytes. Fields 9 to 28 carry most of LayerGroup's styling
 * set, but with no alpha, emissiveMap, blob or clipLoop, and there is no children list. The
 * ShapeAttributes accessors each read or set one field directly.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;

/// Scene node with text, image and styling fields.
/// Roles (image shape, TileDrawable kind 6): posX, posY, posZ, rotation = x, y, width, height;
/// iconData = image bytes; title = mime type; subtitle = path.
public class SceneNodeLite extends AbstractMessage implements ShapeAttributes
{
    /// X position.
    public float posX;

    /// Y position.
    public float posY;

    /// Z position.
    public float posZ;

    /// Rotation.
    public float rotation;

    /// Title text.
    public String title;

    /// Subtitle text.
    public String subtitle;

    /// Long description.
    public String description;

    /// Icon image data.
    public byte[] iconData;

    /// Fade value.
    public float strokeWidth;

    /// Caption text.
    public String fillColorText;

    /// Tooltip text.
    public String strokeColorText;

    /// Mode byte.
    public byte strokeCap = 2;

    /// State flag.
    public byte strokeJoin = 2;

    /// Scale factor.
    public float miterLimit = 7.0f;

    /// Texture transform.
    public GradientTransform transform;

    /// Node alias/nickname.
    public String shadowId;

    /// Thumbnail image data.
    public byte[] id;

    /// Diffuse map relation info.
    public ColorSpec fillColor;

    /// Light map relation info.
    public ColorSpec strokeColor;

    /// Environment map parameters.
    public ShadowParams shadow;

    /// Target rendering surface.
    public StrokeStyle blur;

    /// Boundary settings.
    public FavoriteColors palette;

    /// Start clipping settings.
    public TcpSettings fillSource;

    /// End clipping settings.
    public TcpSettings strokeSource;

    /// Parent style profile.
    public StrokeStyle fillBlur;

    /// Masking shape.
    public StrokeStyle strokeBlur;

    /// Shader.
    public Dimension mirror;

    /// Sequence descriptor.
    public Sequence items;

    /// Constructs empty lite node.
    public SceneNodeLite()
    {
    }

    /// Constructs with position and rotation.
    public SceneNodeLite(float posX, float posY, float posZ,
                         float rotation)
    {
        // Only position is set. Text and byte fields stay null, and the styling fields keep their
        // initializers.
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.rotation = rotation;
    }

    /// Constructs from reader.
    public SceneNodeLite(ValueReader reader, boolean lite)
    {
        // Fields missing from the input keep their initial values. So strokeCap, strokeJoin and
        // miterLimit start at 2, 2 and 7.0 rather than zero.
        accept(reader, lite);
    }

    /**
     * From field 5 on, the numbers differ from LayerGroup. Here 5 is title and strokeCap is 12,
     * while there 5 is a child and strokeCap is 9. So data written by one class does not read back
     * correctly as the other. Numbers here must match writeTo.
     */
    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        // A scalar field that appears more than once keeps its last value. No field here repeats
        // into a list.
        switch (fieldNum)
        {
            case 1:
                posX = reader.readFloat();
                break;
            case 2:
                posY = reader.readFloat();
                break;
            case 3:
                posZ = reader.readFloat();
                break;
            case 4:
                rotation = reader.readFloat();
                break;
            case 5:
                // Fields 5 to 7 are strings and 8 is raw bytes. Each must be read with the same
                // type that writeTo uses for that number.
                title = reader.readString();
                break;
            case 6:
                subtitle = reader.readString();
                break;
            case 7:
                description = reader.readString();
                break;
            case 8:
                iconData = reader.readBytes();
                break;
            case 9:
                // strokeWidth is field 9 here, while LayerGroup stores it under field 6.
                strokeWidth = reader.readFloat();
                break;
            case 10:
                fillColorText = reader.readString();
                break;
            case 11:
                strokeColorText = reader.readString();
                break;
            case 12:
                this.strokeCap = reader.readByte();
                break;
            case 13:
                strokeJoin = reader.readByte();
                break;
            case 14:
                miterLimit = reader.readFloat();
                break;
            case 15:
                transform = readNested(
                        reader, GradientTransform.class);
                break;
            case 16:
                shadowId = reader.readString();
                break;
            case 17:
                // Field 17 goes to id, the only byte field besides iconData at 8.
                id = reader.readBytes();
                break;
            case 18:
                fillColor = readNested(
                        reader, ColorSpec.class);
                break;
            case 19:
                strokeColor = readNested(
                        reader, ColorSpec.class);
                break;
            case 20:
                shadow = readNested(
                        reader, ShadowParams.class);
                break;
            // Fields 21 to 24 (blur, palette, fillSource and strokeSource) sit at the same numbers
            // as in LayerGroup. From 25 on the numbers differ again: fillBlur, for example, is 25
            // here and 26 there.
            case 21:
                blur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 22:
                // Field 22 arrives as an int array and is kept as the palette value.
                palette = readIntArray(reader);
                break;
            case 23:
                fillSource = readNested(
                        reader, TcpSettings.class);
                break;
            case 24:
                strokeSource = readNested(
                        reader, TcpSettings.class);
                break;
            case 25:
                fillBlur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 26:
                strokeBlur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 27:
                mirror = readNested(
                        reader, Dimension.class);
                break;
            case 28:
                items = readNested(
                        reader, Sequence.class);
                break;
            default:
                // Unknown numbers are skipped, including anything above 28. A LayerGroup's field
                // 29 read into this class is therefore ignored.
                reader.skip();
                break;
        }
    }

    /**
     * Values equal to their defaults are left out, so the defaults passed here must equal the field
     * initializers. Example: strokeCap 2, strokeJoin 2 and miterLimit 7.0 write nothing, and they
     * read back as the same values.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        // Fields go out in ascending order from 1 to 28, so the text and image fields come right
        // after the four position values.
        writeFloatIfDiff(writer, 1, posX, 0.0f);
        writeFloatIfDiff(writer, 2, posY, 0.0f);
        writeFloatIfDiff(writer, 3, posZ, 0.0f);
        writeFloatIfDiff(writer, 4, rotation, 0.0f);
        writeStringIfDiff(writer, 5, title, null);
        writeStringIfDiff(writer, 6, subtitle, null);
        writeStringIfDiff(writer, 7, description, null);
        // iconData and id are written with writeBytes, which takes no default argument, unlike the
        // scalar and string writers.
        writeBytes(writer, 8, iconData);
        writeFloatIfDiff(writer, 9, strokeWidth, 0.0f);
        writeStringIfDiff(writer, 10, fillColorText, null);
        writeStringIfDiff(writer, 11, strokeColorText, null);
        writeByteIfDiff(writer, 12, strokeCap, 2);
        writeByteIfDiff(writer, 13, strokeJoin, 2);
        writeFloatIfDiff(writer, 14, miterLimit, 7.0f);
        writeMessage(writer, 15, transform);
        writeStringIfDiff(writer, 16, shadowId, null);
        writeBytes(writer, 17, id);
        writeMessage(writer, 18, fillColor);
        writeMessage(writer, 19, strokeColor);
        writeMessage(writer, 20, shadow);
        writeMessage(writer, 21, blur);
        // Written with writeIntArray, matching the readIntArray call for field 22 in readField.
        writeIntArray(writer, 22, palette);
        writeMessage(writer, 23, fillSource);
        writeMessage(writer, 24, strokeSource);
        writeMessage(writer, 25, fillBlur);
        writeMessage(writer, 26, strokeBlur);
        writeMessage(writer, 27, mirror);
        // items is field 28, the last one written; this class has no field 29.
        writeMessage(writer, 28, items);
    }

    @Override
    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float fade)
    {
        // Sets strokeWidth, which writeTo emits as field 9 when it is not 0.
        this.strokeWidth = fade;
    }

    @Override
    public String getFillColorText()
    {
        return fillColorText;
    }

    @Override
    public void setFillColorText(String caption)
    {
        this.fillColorText = caption;
    }

    @Override
    public String getStrokeColorText()
    {
        return strokeColorText;
    }

    @Override
    public void setStrokeColorText(String tooltip)
    {
        this.strokeColorText = tooltip;
    }

    @Override
    public byte getStrokeCap()
    {
        return strokeCap;
    }

    @Override
    public void setStrokeCap(byte mode)
    {
        this.strokeCap = mode;
    }

    @Override
    public byte getStrokeJoin()
    {
        return strokeJoin;
    }

    @Override
    public void setStrokeJoin(byte flag)
    {
        this.strokeJoin = flag;
    }

    @Override
    public float getMiterLimit()
    {
        return miterLimit;
    }

    @Override
    public void setMiterLimit(float scale)
    {
        this.miterLimit = scale;
    }

    @Override
    public GradientTransform getTransform()
    {
        return transform;
    }

    @Override
    public void setTransform(GradientTransform texture)
    {
        this.transform = texture;
    }

    @Override
    public String getShadowId()
    {
        return shadowId;
    }

    @Override
    public void setShadowId(String alias)
    {
        this.shadowId = alias;
    }

    @Override
    public byte[] getId()
    {
        return id;
    }

    @Override
    public void setId(byte[] thumbnail)
    {
        // Sets id, which writeTo emits as field 17 through writeBytes.
        this.id = thumbnail;
    }

    @Override
    public ColorSpec getFillColor()
    {
        return fillColor;
    }

    @Override
    public void setFillColor(ColorSpec diffuseMap)
    {
        this.fillColor = diffuseMap;
    }

    @Override
    public ColorSpec getStrokeColor()
    {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(ColorSpec lightMap)
    {
        this.strokeColor = lightMap;
    }

    @Override
    public ShadowParams getShadow()
    {
        return shadow;
    }

    @Override
    public void setShadow(ShadowParams envMap)
    {
        this.shadow = envMap;
    }

    @Override
    public StrokeStyle getBlur()
    {
        return blur;
    }

    @Override
    public void setBlur(StrokeStyle target)
    {
        this.blur = target;
    }

    @Override
    public FavoriteColors getPalette()
    {
        return palette;
    }

    @Override
    public void setPalette(FavoriteColors bounds)
    {
        // Sets the value that travels as field 22 through the int array reader and writer.
        this.palette = bounds;
    }

    @Override
    public TcpSettings getFillSource()
    {
        return fillSource;
    }

    @Override
    public void setFillSource(TcpSettings clipStart)
    {
        this.fillSource = clipStart;
    }

    @Override
    public TcpSettings getStrokeSource()
    {
        return strokeSource;
    }

    @Override
    public void setStrokeSource(TcpSettings clipEnd)
    {
        this.strokeSource = clipEnd;
    }

    @Override
    public StrokeStyle getStrokeBlur()
    {
        return strokeBlur;
    }

    @Override
    public void setStrokeBlur(StrokeStyle mask)
    {
        this.strokeBlur = mask;
    }

    @Override
    public StrokeStyle getFillBlur()
    {
        return fillBlur;
    }

    @Override
    public void setFillBlur(StrokeStyle parent)
    {
        this.fillBlur = parent;
    }

    @Override
    public Dimension getMirror()
    {
        return mirror;
    }

    @Override
    public void setMirror(Dimension shader)
    {
        this.mirror = shader;
    }

    @Override
    public Sequence getItems()
    {
        return items;
    }

    @Override
    public void setItems(Sequence material)
    {
        this.items = material;
    }
}
