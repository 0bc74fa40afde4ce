/*
 * Holds one group node as a wire message. As accept walks the input, readField stores each field
 * by its number, and writeTo emits the same numbers in ascending order, leaving out values equal
 * to their defaults. Children are the only repeated field. Each field-5 entry that is read appends
 * one TileDrawable to a list created on first use, and writeTo emits one field-5 message per list
 * element. The other members are plain ShapeAttributes and ByteDataHolder accessors, each reading
 * or setting one field directly. The numbers in readField and writeTo must stay in step, or a
 * written node will not read back unchanged.
 */
package app.scene;

import app.cache.wire.ByteDataHolder;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;
import java.util.ArrayList;
import java.util.List;

/// Group node containing children and full visual styling.
/// Roles (group, TileDrawable kind 5): posX, posY, posZ, rotation = x, y, width, height; alpha =
/// group opacity (default 1; strokeWidth is the style slot, not the opacity); emissiveMap =
/// background fill; clipLoop = background tile source; children = the group's drawables.
public class LayerGroup extends AbstractMessage implements ShapeAttributes, ByteDataHolder
{
    /// X position.
    public float posX;

    /// Y position.
    public float posY;

    /// Z position.
    public float posZ;

    /// Rotation.
    public float rotation;

    /// Child drawables (repeated field 5).
    private List<TileDrawable> children;

    /// Opacity.
    public float strokeWidth;

    /// Name.
    public String fillColorText;

    /// Display label.
    public String strokeColorText;

    /// Mode byte.
    public byte strokeCap = 2;

    /// Flag byte.
    public byte strokeJoin = 2;

    /// Scaling factor.
    public float miterLimit = 7.0f;

    /// Texture transform.
    public GradientTransform transform;

    /// Tag string.
    public String shadowId;

    /// Alpha multiplier.
    public float alpha = 1.0f;

    /// Binary payload.
    public byte[] id;

    /// Normal map relation info.
    public ColorSpec fillColor;

    /// Specular map relation info.
    public ColorSpec strokeColor;

    /// Emissive map relation info.
    public ColorSpec emissiveMap;

    /// Environment reflection parameters.
    public ShadowParams shadow;

    /// Opaque data blob.
    public byte[] blob;

    /// Target rendering surface.
    public StrokeStyle blur;

    /// Boundary settings.
    public FavoriteColors palette;

    /// Start clipping settings.
    public TcpSettings fillSource;

    /// End clipping settings.
    public TcpSettings strokeSource;

    /// Loop clipping settings.
    public TcpSettings clipLoop;

    /// Parent style profile.
    public StrokeStyle fillBlur;

    /// Masking shape.
    public StrokeStyle strokeBlur;

    /// Shader.
    public Dimension mirror;

    /// Sequence descriptor.
    public Sequence items;

    /// Constructs an empty node.
    public LayerGroup()
    {
    }

    /// Constructs node with position.
    public LayerGroup(float posX, float posY, float posZ, float rotation)
    {
        // Only the four position values are set here. Every styling field keeps its initializer
        // (for example alpha 1.0 and miterLimit 7.0), and children stays null until getChildren is
        // first called.
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.rotation = rotation;
    }

    /// Constructs from reader.
    public LayerGroup(ValueReader reader, boolean lite)
    {
        // Fields missing from the input keep their initial values. So strokeCap, strokeJoin,
        // miterLimit and alpha start at 2, 2, 7.0 and 1.0 rather than zero.
        accept(reader, lite);
    }

    /// Returns the children list, creating if needed.
    public List<TileDrawable> getChildren()
    {
        // The list is created lazily, so a node without children holds no list at all. The
        // capacity of 1 only sizes the first allocation, and the list still grows as children are
        // added.
        if (children == null)
            children = new ArrayList<>(1);
        // Callers get the live list, not a copy, so adding to it changes what writeTo emits for
        // field 5.
        return children;
    }

    /// Returns true if children exist.
    public boolean hasChildren()
    {
        // A null list and an empty list both count as no children. So this still returns false
        // after a bare getChildren call has created an empty list.
        return children != null && !children.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        // For each field number handed in, one value is read and stored. A scalar field that
        // appears twice keeps the later value, while field 5 accumulates.
        switch (fieldNum)
        {
            case 1:
                // Fields 1 to 4 fill posX, posY, posZ and rotation in that order, which matches
                // the order writeTo emits them.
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
                // Field 5 repeats: each occurrence reads one nested TileDrawable and appends it.
                // Three field-5 entries give a list of three children in input order.
                TileDrawable child = readNested(
                        reader, TileDrawable.class);
                // A null result from readNested is dropped rather than stored, so reading never
                // adds a null child.
                if (child != null) getChildren().add(child);
                break;
            case 6:
                strokeWidth = reader.readFloat();
                break;
            case 7:
                this.fillColorText = reader.readString();
                break;
            case 8:
                this.strokeColorText = reader.readString();
                break;
            case 9:
                // strokeCap and strokeJoin are read as single bytes. Their initializer 2 survives
                // only when fields 9 and 10 are absent from the input.
                this.strokeCap = reader.readByte();
                break;
            case 10:
                this.strokeJoin = reader.readByte();
                break;
            case 11:
                this.miterLimit = reader.readFloat();
                break;
            case 12:
                // Each nested field is read through readNested with its expected class. A second
                // field 12 replaces the earlier transform by plain assignment.
                this.transform = readNested(
                        reader, GradientTransform.class);
                break;
            case 13:
                this.shadowId = reader.readString();
                break;
            case 14:
                // alpha is field 14 and strokeWidth is field 6, so they are separate values on the
                // wire.
                this.alpha = reader.readFloat();
                break;
            case 15:
                // Fields 15 and 20 both carry raw bytes. Field 15 goes to id, returned by getId,
                // and field 20 goes to blob, returned by getPayload.
                this.id = reader.readBytes();
                break;
            case 16:
                this.fillColor = readNested(
                        reader, ColorSpec.class);
                break;
            case 17:
                this.strokeColor = readNested(
                        reader, ColorSpec.class);
                break;
            case 18:
                this.emissiveMap = readNested(
                        reader, ColorSpec.class);
                break;
            case 19:
                this.shadow = readNested(
                        reader, ShadowParams.class);
                break;
            case 20:
                this.blob = reader.readBytes();
                break;
            case 21:
                this.blur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 22:
                // Field 22 arrives as an int array and is kept as the palette value.
                this.palette = readIntArray(reader);
                break;
            case 23:
                this.fillSource = readNested(
                        reader, TcpSettings.class);
                break;
            case 24:
                this.strokeSource = readNested(
                        reader, TcpSettings.class);
                break;
            case 25:
                this.clipLoop = readNested(
                        reader, TcpSettings.class);
                break;
            case 26:
                this.fillBlur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 27:
                this.strokeBlur = readNested(
                        reader, StrokeStyle.class);
                break;
            case 28:
                this.mirror = readNested(
                        reader, Dimension.class);
                break;
            case 29:
                this.items = readNested(
                        reader, Sequence.class);
                break;
            // Unknown numbers, including any above 29, are skipped. This lets input with extra
            // fields still read without disturbing the known ones.
            default:
                reader.skip();
                break;
        }
    }

    /**
     * Values equal to their defaults are left out. The defaults passed here must equal the field
     * initializers, or an unset value would read back differently. Example: a miterLimit of 7.0
     * writes nothing, and the initializer restores 7.0 on read.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        // Fields are written in ascending number order from 1 to 29, with the children at 5 placed
        // between rotation and strokeWidth.
        writeFloatIfDiff(writer, 1, posX, 0.0f);
        writeFloatIfDiff(writer, 2, posY, 0.0f);
        writeFloatIfDiff(writer, 3, posZ, 0.0f);
        writeFloatIfDiff(writer, 4, rotation, 0.0f);
        // A null list writes no field 5, and so does an empty list, because the loop has nothing
        // to visit. Either way the node reads back with children null.
        if (children != null)
        {
            for (TileDrawable child : children)
                writeMessage(writer, 5, child);
        }
        writeFloatIfDiff(writer, 6, strokeWidth, 0.0f);
        writeStringIfDiff(writer, 7, fillColorText, null);
        writeStringIfDiff(writer, 8, strokeColorText, null);
        // Example: a strokeCap of 2 writes nothing. A strokeCap of 3 writes field 9, which
        // readField stores back into strokeCap.
        writeByteIfDiff(writer, 9, strokeCap, 2);
        writeByteIfDiff(writer, 10, strokeJoin, 2);
        writeFloatIfDiff(writer, 11, miterLimit, 7.0f);
        // Nested messages, byte arrays and the int array are written without a default argument,
        // unlike the scalar and string writers.
        writeMessage(writer, 12, transform);
        writeStringIfDiff(writer, 13, shadowId, null);
        // Example: alpha 0.5 is written as field 14. Alpha 1.0 is left out, and the initializer
        // supplies 1.0 again on read.
        writeFloatIfDiff(writer, 14, alpha, 1.0f);
        writeBytes(writer, 15, id);
        writeMessage(writer, 16, fillColor);
        writeMessage(writer, 17, strokeColor);
        writeMessage(writer, 18, emissiveMap);
        writeMessage(writer, 19, shadow);
        writeBytes(writer, 20, blob);
        writeMessage(writer, 21, blur);
        // palette goes out through writeIntArray, the counterpart of the readIntArray call for
        // field 22 in readField.
        writeIntArray(writer, 22, palette);
        writeMessage(writer, 23, fillSource);
        writeMessage(writer, 24, strokeSource);
        writeMessage(writer, 25, clipLoop);
        writeMessage(writer, 26, fillBlur);
        writeMessage(writer, 27, strokeBlur);
        writeMessage(writer, 28, mirror);
        writeMessage(writer, 29, items);
    }

    @Override
    public String getFillColorText()
    {
        return fillColorText;
    }

    @Override
    public void setFillColorText(String name)
    {
        this.fillColorText = name;
    }

    @Override
    public String getStrokeColorText()
    {
        return strokeColorText;
    }

    @Override
    public void setStrokeColorText(String label)
    {
        this.strokeColorText = label;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show up in
     * this node. Passing null clears the children, and the next getChildren call starts a new
     * empty list.
     */
    public void setChildren(List<TileDrawable> children)
    {
        this.children = children;
    }

    @Override
    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float opacity)
    {
        // Sets strokeWidth, which is written as field 6. It leaves alpha, field 14, unchanged.
        this.strokeWidth = opacity;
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
    public void setShadowId(String tag)
    {
        this.shadowId = tag;
    }

    @Override
    public byte[] getId()
    {
        return id;
    }

    @Override
    public void setId(byte[] payload)
    {
        this.id = payload;
    }

    @Override
    public ColorSpec getFillColor()
    {
        return fillColor;
    }

    @Override
    public void setFillColor(ColorSpec normalMap)
    {
        this.fillColor = normalMap;
    }

    @Override
    public ColorSpec getStrokeColor()
    {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(ColorSpec specularMap)
    {
        this.strokeColor = specularMap;
    }

    @Override
    public ShadowParams getShadow()
    {
        return shadow;
    }

    @Override
    public void setShadow(ShadowParams skeleton)
    {
        this.shadow = skeleton;
    }

    @Override
    public byte[] getPayload()
    {
        // Returns blob, field 20, as the ByteDataHolder payload. The separate byte array id, field
        // 15, is reached through getId.
        return blob;
    }

    @Override
    public void setPayload(byte[] blob)
    {
        this.blob = blob;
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
        // items is field 29, the highest number here and the last one writeTo emits.
        this.items = material;
    }
}
