package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FavoriteColors;

/// Scene node with text, image and styling fields.
public class SceneNodeLite extends AbstractMessage implements Record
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
    public float fade;

    /// Caption text.
    public String caption;

    /// Tooltip text.
    public String tooltip;

    /// Mode byte.
    public byte mode = 2;

    /// State flag.
    public byte flag = 2;

    /// Scale factor.
    public float scale = 7.0f;

    /// Texture transform.
    public GradientTransform texture;

    /// Node alias/nickname.
    public String alias;

    /// Thumbnail image data.
    public byte[] thumbnail;

    /// Diffuse map relation info.
    public RelationInfo diffuseMap;

    /// Light map relation info.
    public RelationInfo lightMap;

    /// Environment map parameters.
    public ShadowParams envMap;

    /// Target rendering surface.
    public StrokeStyle target;

    /// Boundary settings.
    public FavoriteColors bounds;

    /// Start clipping settings.
    public TcpSettings clipStart;

    /// End clipping settings.
    public TcpSettings clipEnd;

    /// Parent style profile.
    public StrokeStyle parent;

    /// Masking shape.
    public StrokeStyle mask;

    /// Shader.
    public Dimension shader;

    /// Sequence descriptor.
    public Sequence material;

    /// Constructs empty lite node.
    public SceneNodeLite()
    {
    }

    /// Constructs with position and rotation.
    public SceneNodeLite(float posX, float posY, float posZ,
                         float rotation)
    {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.rotation = rotation;
    }

    /// Constructs from reader.
    public SceneNodeLite(ValueReader reader, boolean lite)
    {
        // Fields missing from the input keep their initial values. So mode, flag and scale start
        // at 2, 2 and 7.0 rather than zero.
        read(reader, lite);
    }

    /**
     * From field 5 on, the numbers differ from LayerGroup. Here 5 is title and mode is 12, while
     * there 5 is a child and mode is 9. So data written by one class does not read back correctly
     * as the other. Numbers here must match writeTo.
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
                fade = reader.readFloat();
                break;
            case 10:
                caption = reader.readString();
                break;
            case 11:
                tooltip = reader.readString();
                break;
            case 12:
                this.mode = reader.readByte();
                break;
            case 13:
                flag = reader.readByte();
                break;
            case 14:
                scale = reader.readFloat();
                break;
            case 15:
                texture = readNested(
                        reader, GradientTransform.class);
                break;
            case 16:
                alias = reader.readString();
                break;
            case 17:
                thumbnail = reader.readBytes();
                break;
            case 18:
                diffuseMap = readNested(
                        reader, RelationInfo.class);
                break;
            case 19:
                lightMap = readNested(
                        reader, RelationInfo.class);
                break;
            case 20:
                envMap = readNested(
                        reader, ShadowParams.class);
                break;
            case 21:
                target = readNested(
                        reader, StrokeStyle.class);
                break;
            case 22:
                // Field 22 arrives as an int array and is kept as the bounds value.
                bounds = readIntArray(reader);
                break;
            case 23:
                clipStart = readNested(
                        reader, TcpSettings.class);
                break;
            case 24:
                clipEnd = readNested(
                        reader, TcpSettings.class);
                break;
            case 25:
                parent = readNested(
                        reader, StrokeStyle.class);
                break;
            case 26:
                mask = readNested(
                        reader, StrokeStyle.class);
                break;
            case 27:
                shader = readNested(
                        reader, Dimension.class);
                break;
            case 28:
                material = readNested(
                        reader, Sequence.class);
                break;
            default:
                // Unknown field numbers are skipped, so input carrying extra fields still reads.
                reader.skip();
                break;
        }
    }

    /**
     * Values equal to their defaults are left out, so the defaults passed here must equal the
     * field initializers. Example: mode 2, flag 2 and scale 7.0 write nothing, and they read back
     * as the same values.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatIfDiff(writer, 1, posX, 0.0f);
        writeFloatIfDiff(writer, 2, posY, 0.0f);
        writeFloatIfDiff(writer, 3, posZ, 0.0f);
        writeFloatIfDiff(writer, 4, rotation, 0.0f);
        writeStringIfDiff(writer, 5, title, null);
        writeStringIfDiff(writer, 6, subtitle, null);
        writeStringIfDiff(writer, 7, description, null);
        writeBytes(writer, 8, iconData);
        writeFloatIfDiff(writer, 9, fade, 0.0f);
        writeStringIfDiff(writer, 10, caption, null);
        writeStringIfDiff(writer, 11, tooltip, null);
        writeByteIfDiff(writer, 12, mode, 2);
        writeByteIfDiff(writer, 13, flag, 2);
        writeFloatIfDiff(writer, 14, scale, 7.0f);
        writeMessage(writer, 15, texture);
        writeStringIfDiff(writer, 16, alias, null);
        writeBytes(writer, 17, thumbnail);
        writeMessage(writer, 18, diffuseMap);
        writeMessage(writer, 19, lightMap);
        writeMessage(writer, 20, envMap);
        writeMessage(writer, 21, target);
        writeIntArray(writer, 22, bounds);
        writeMessage(writer, 23, clipStart);
        writeMessage(writer, 24, clipEnd);
        writeMessage(writer, 25, parent);
        writeMessage(writer, 26, mask);
        writeMessage(writer, 27, shader);
        writeMessage(writer, 28, material);
    }

    /**
     * Record opacity is stored in fade, wire field 9.
     */
    @Override
    public float getOpacity()
    {
        return fade;
    }

    @Override
    public void setOpacity(float fade)
    {
        this.fade = fade;
    }

    /**
     * Record name and label map to caption and tooltip, fields 10 and 11. Title, subtitle,
     * description and iconData are reachable only through their public fields.
     */
    @Override
    public String getName()
    {
        return caption;
    }

    @Override
    public void setName(String caption)
    {
        this.caption = caption;
    }

    @Override
    public String getLabel()
    {
        return tooltip;
    }

    @Override
    public void setLabel(String tooltip)
    {
        this.tooltip = tooltip;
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

    /**
     * Record tag and payload map to alias and thumbnail, fields 16 and 17.
     */
    @Override
    public String getTag()
    {
        return alias;
    }

    @Override
    public void setTag(String alias)
    {
        this.alias = alias;
    }

    @Override
    public byte[] getPayload()
    {
        return thumbnail;
    }

    @Override
    public void setPayload(byte[] thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    /**
     * The Record normal and specular map slots hold diffuseMap and lightMap, fields 18 and 19.
     */
    @Override
    public RelationInfo getNormalMap()
    {
        return diffuseMap;
    }

    @Override
    public void setNormalMap(RelationInfo diffuseMap)
    {
        this.diffuseMap = diffuseMap;
    }

    @Override
    public RelationInfo getSpecularMap()
    {
        return lightMap;
    }

    @Override
    public void setSpecularMap(RelationInfo lightMap)
    {
        this.lightMap = lightMap;
    }

    @Override
    public ShadowParams getEnvMap()
    {
        return envMap;
    }

    @Override
    public void setEnvMap(ShadowParams envMap)
    {
        this.envMap = envMap;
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
