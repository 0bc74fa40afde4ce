package app.scene;

import app.cache.wire.ByteDataHolder;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;
import java.util.ArrayList;
import java.util.List;

/// Group node containing children and full visual styling.
public class LayerGroup extends AbstractMessage implements Record, ByteDataHolder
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
    public float opacity;

    /// Name.
    public String name;

    /// Display label.
    public String label;

    /// Mode byte.
    public byte mode = 2;

    /// Flag byte.
    public byte flag = 2;

    /// Scaling factor.
    public float scale = 7.0f;

    /// Texture transform.
    public GradientTransform texture;

    /// Tag string.
    public String tag;

    /// Alpha multiplier.
    public float alpha = 1.0f;

    /// Binary payload.
    public byte[] payload;

    /// Normal map relation info.
    public RelationInfo normalMap;

    /// Specular map relation info.
    public RelationInfo specularMap;

    /// Emissive map relation info.
    public RelationInfo emissiveMap;

    /// Environment reflection parameters.
    public ShadowParams skeleton;

    /// Opaque data blob.
    public byte[] blob;

    /// Target rendering surface.
    public StrokeStyle target;

    /// Boundary settings.
    public FavoriteColors bounds;

    /// Start clipping settings.
    public TcpSettings clipStart;

    /// End clipping settings.
    public TcpSettings clipEnd;

    /// Loop clipping settings.
    public TcpSettings clipLoop;

    /// Parent style profile.
    public StrokeStyle parent;

    /// Masking shape.
    public StrokeStyle mask;

    /// Shader.
    public Dimension shader;

    /// Sequence descriptor.
    public Sequence material;

    /// Constructs an empty node.
    public LayerGroup()
    {
    }

    /// Constructs node with position.
    public LayerGroup(float posX, float posY, float posZ, float rotation)
    {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.rotation = rotation;
    }

    /// Constructs from reader.
    public LayerGroup(ValueReader reader, boolean lite)
    {
        // Fields missing from the input keep their initial values. So mode, flag, scale and alpha
        // start at 2, 2, 7.0 and 1.0 rather than zero.
        read(reader, lite);
    }

    /// Returns the children list, creating if needed.
    public List<TileDrawable> getChildren()
    {
        // The list is created on first request, with room for one child. Callers that only need to
        // test for children should use hasChildren, which never allocates.
        if (children == null)
            children = new ArrayList<>(1);
        return children;
    }

    /// Returns true if children exist.
    public boolean hasChildren()
    {
        // This is false both when no list was ever created and when the list is empty. writeTo
        // treats the two cases alike and emits no field 5.
        return children != null && !children.isEmpty();
    }

    /**
     * Field numbers here must match those in writeTo. If a singular field number repeats, the last
     * value wins. Field 5 instead appends one child per occurrence.
     */
    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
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
                TileDrawable child = readNested(
                        reader, TileDrawable.class);
                // A nested read that yields null is dropped rather than stored, so input never
                // puts null entries in the list.
                if (child != null) getChildren().add(child);
                break;
            case 6:
                opacity = reader.readFloat();
                break;
            case 7:
                this.name = reader.readString();
                break;
            case 8:
                this.label = reader.readString();
                break;
            case 9:
                this.mode = reader.readByte();
                break;
            case 10:
                this.flag = reader.readByte();
                break;
            case 11:
                this.scale = reader.readFloat();
                break;
            case 12:
                this.texture = readNested(
                        reader, GradientTransform.class);
                break;
            case 13:
                this.tag = reader.readString();
                break;
            case 14:
                this.alpha = reader.readFloat();
                break;
            case 15:
                this.payload = reader.readBytes();
                break;
            case 16:
                this.normalMap = readNested(
                        reader, RelationInfo.class);
                break;
            case 17:
                this.specularMap = readNested(
                        reader, RelationInfo.class);
                break;
            case 18:
                this.emissiveMap = readNested(
                        reader, RelationInfo.class);
                break;
            case 19:
                this.skeleton = readNested(
                        reader, ShadowParams.class);
                break;
            case 20:
                this.blob = reader.readBytes();
                break;
            case 21:
                this.target = readNested(
                        reader, StrokeStyle.class);
                break;
            case 22:
                // Field 22 arrives as an int array and is kept as the bounds value.
                this.bounds = readIntArray(reader);
                break;
            case 23:
                this.clipStart = readNested(
                        reader, TcpSettings.class);
                break;
            case 24:
                this.clipEnd = readNested(
                        reader, TcpSettings.class);
                break;
            case 25:
                this.clipLoop = readNested(
                        reader, TcpSettings.class);
                break;
            case 26:
                this.parent = readNested(
                        reader, StrokeStyle.class);
                break;
            case 27:
                this.mask = readNested(
                        reader, StrokeStyle.class);
                break;
            case 28:
                this.shader = readNested(
                        reader, Dimension.class);
                break;
            case 29:
                this.material = readNested(
                        reader, Sequence.class);
                break;
            default:
                // Unknown field numbers are skipped, so input carrying extra fields still reads.
                reader.skip();
                break;
        }
    }

    /**
     * Values equal to their defaults are left out. The defaults passed here must equal the field
     * initializers, or an unset value would read back differently. Example: a scale of 7.0 writes
     * nothing, and the initializer restores 7.0 on read.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatIfDiff(writer, 1, posX, 0.0f);
        writeFloatIfDiff(writer, 2, posY, 0.0f);
        writeFloatIfDiff(writer, 3, posZ, 0.0f);
        writeFloatIfDiff(writer, 4, rotation, 0.0f);
        // Children are written in list order, each as its own field 5 entry. readField appends
        // them back in the order it meets them.
        if (children != null)
        {
            for (TileDrawable child : children)
                writeMessage(writer, 5, child);
        }
        writeFloatIfDiff(writer, 6, opacity, 0.0f);
        writeStringIfDiff(writer, 7, name, null);
        writeStringIfDiff(writer, 8, label, null);
        writeByteIfDiff(writer, 9, mode, 2);
        writeByteIfDiff(writer, 10, flag, 2);
        writeFloatIfDiff(writer, 11, scale, 7.0f);
        writeMessage(writer, 12, texture);
        writeStringIfDiff(writer, 13, tag, null);
        writeFloatIfDiff(writer, 14, alpha, 1.0f);
        writeBytes(writer, 15, payload);
        writeMessage(writer, 16, normalMap);
        writeMessage(writer, 17, specularMap);
        writeMessage(writer, 18, emissiveMap);
        writeMessage(writer, 19, skeleton);
        writeBytes(writer, 20, blob);
        writeMessage(writer, 21, target);
        writeIntArray(writer, 22, bounds);
        writeMessage(writer, 23, clipStart);
        writeMessage(writer, 24, clipEnd);
        writeMessage(writer, 25, clipLoop);
        writeMessage(writer, 26, parent);
        writeMessage(writer, 27, mask);
        writeMessage(writer, 28, shader);
        writeMessage(writer, 29, material);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * This keeps the given list itself, so later changes to it reach writeTo. Passing null returns
     * to the state where getChildren creates a fresh list.
     */
    public void setChildren(List<TileDrawable> children)
    {
        this.children = children;
    }

    @Override
    public float getOpacity()
    {
        return opacity;
    }

    @Override
    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    @Override
    public byte getMode()
    {
        return mode;
    }

    @Override
    public void setMode(byte mode)
    {
        this.mode = mode;
    }

    @Override
    public byte getFlag()
    {
        return flag;
    }

    @Override
    public void setFlag(byte flag)
    {
        this.flag = flag;
    }

    @Override
    public float getScale()
    {
        return scale;
    }

    @Override
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    @Override
    public GradientTransform getTexture()
    {
        return texture;
    }

    @Override
    public void setTexture(GradientTransform texture)
    {
        this.texture = texture;
    }

    @Override
    public String getTag()
    {
        return tag;
    }

    @Override
    public void setTag(String tag)
    {
        this.tag = tag;
    }

    @Override
    public byte[] getPayload()
    {
        return payload;
    }

    @Override
    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    @Override
    public RelationInfo getNormalMap()
    {
        return normalMap;
    }

    @Override
    public void setNormalMap(RelationInfo normalMap)
    {
        this.normalMap = normalMap;
    }

    @Override
    public RelationInfo getSpecularMap()
    {
        return specularMap;
    }

    @Override
    public void setSpecularMap(RelationInfo specularMap)
    {
        this.specularMap = specularMap;
    }

    /**
     * The Record env map is held in the skeleton field, which is wire field 19.
     */
    @Override
    public ShadowParams getEnvMap()
    {
        return skeleton;
    }

    @Override
    public void setEnvMap(ShadowParams skeleton)
    {
        this.skeleton = skeleton;
    }

    @Override
    public byte[] getBlob()
    {
        return blob;
    }

    @Override
    public void setBlob(byte[] blob)
    {
        this.blob = blob;
    }

    @Override
    public StrokeStyle getTarget()
    {
        return target;
    }

    @Override
    public void setTarget(StrokeStyle target)
    {
        this.target = target;
    }

    @Override
    public FavoriteColors getBounds()
    {
        return bounds;
    }

    @Override
    public void setBounds(FavoriteColors bounds)
    {
        this.bounds = bounds;
    }

    @Override
    public TcpSettings getClipStart()
    {
        return clipStart;
    }

    @Override
    public void setClipStart(TcpSettings clipStart)
    {
        this.clipStart = clipStart;
    }

    @Override
    public TcpSettings getClipEnd()
    {
        return clipEnd;
    }

    @Override
    public void setClipEnd(TcpSettings clipEnd)
    {
        this.clipEnd = clipEnd;
    }

    @Override
    public StrokeStyle getParent()
    {
        return parent;
    }

    @Override
    public void setParent(StrokeStyle parent)
    {
        this.parent = parent;
    }

    @Override
    public StrokeStyle getMask()
    {
        return mask;
    }

    @Override
    public void setMask(StrokeStyle mask)
    {
        this.mask = mask;
    }

    @Override
    public Dimension getShader()
    {
        return shader;
    }

    @Override
    public void setShader(Dimension shader)
    {
        this.shader = shader;
    }

    @Override
    public Sequence getMaterial()
    {
        return material;
    }

    @Override
    public void setMaterial(Sequence material)
    {
        this.material = material;
    }
}
