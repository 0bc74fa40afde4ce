package app.scene;

import app.util.FavoriteColors;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Settings record with 27 fields under tags 1-27 in declaration order. Most primitives default to
 * 0, but speed and lives start at 2 and volume at 7.0f.
 */
public class WorldSettings extends AbstractMessage implements Record {
    public byte level = 0;
    public float posX;
    public float posY;
    public float posZ;
    public float width;
    public float height;
    public float depth;
    public float opacity;
    public String label;
    public String author;
    /**
     * These initializers must match the defaults passed to writeIntIfDiff and writeFloatIfDiff in
     * writeTo. A value equal to its default is not written, and the reader leaves the field at its
     * initializer, so both sides agree. Changing only one side breaks this. For example, speed 2
     * would be omitted on write but read back as whatever the new initializer is.
     */
    public byte speed = 2;
    public byte lives = 2;
    public float volume = 7.0f;
    public GradientTransform shapeList;
    public String comment;
    public byte[] icon;
    public ColorSpec primary;
    public ColorSpec secondary;
    public ShadowParams tracker;
    public StrokeStyle target;
    public FavoriteColors bounds;
    public TcpSettings head;
    public TcpSettings tail;
    public StrokeStyle origin;
    public StrokeStyle destination;
    public Dimension size;
    public Sequence sound;

    public WorldSettings() {
    }

    /**
     * Sets only the three positions and three extents. Every other field keeps its initializer,
     * such as speed 2 and volume 7.0f.
     */
    public WorldSettings(float posX, float posY, float posZ, float width, float height, float depth) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * Field initializers run before accept, so tags missing from the input keep the defaults
     * above.
     */
    public WorldSettings(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    @Override
    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void setSecondary(ColorSpec secondary) {
        this.secondary = secondary;
    }

    @Override
    public void setOrigin(StrokeStyle origin) {
        this.origin = origin;
    }

    @Override
    public void setTracker(ShadowParams tracker) {
        this.tracker = tracker;
    }

    @Override
    public void setSound(Sequence sound) {
        this.sound = sound;
    }

    @Override
    public void setSize(Dimension size) {
        this.size = size;
    }

    @Override
    public void setShapeList(GradientTransform shapeList) {
        this.shapeList = shapeList;
    }

    @Override
    public void setHead(TcpSettings head) {
        this.head = head;
    }

    @Override
    public void setBounds(FavoriteColors bounds) {
        this.bounds = bounds;
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        // Each tag reassigns its field, so a repeated tag keeps the last value read. Nested
        // messages replace the field's reference rather than updating the existing object.
        switch (tag) {
            case 1:
                level = reader.readByte();
                break;
            case 2:
                posX = reader.readFloat();
                break;
            case 3:
                posY = reader.readFloat();
                break;
            case 4:
                posZ = reader.readFloat();
                break;
            case 5:
                width = reader.readFloat();
                break;
            case 6:
                height = reader.readFloat();
                break;
            case 7:
                depth = reader.readFloat();
                break;
            case 8:
                opacity = reader.readFloat();
                break;
            case 9:
                label = reader.readString();
                break;
            case 10:
                author = reader.readString();
                break;
            case 11:
                speed = reader.readByte();
                break;
            case 12:
                lives = reader.readByte();
                break;
            case 13:
                volume = reader.readFloat();
                break;
            case 14:
                shapeList = readNested(reader, GradientTransform.class);
                break;
            case 15:
                comment = reader.readString();
                break;
            case 16:
                icon = reader.readByteArray();
                break;
            case 17:
                primary = readNested(reader, ColorSpec.class);
                break;
            case 18:
                secondary = readNested(reader, ColorSpec.class);
                break;
            case 19:
                tracker = readNested(reader, ShadowParams.class);
                break;
            case 20:
                target = readNested(reader, StrokeStyle.class);
                break;
            case 21:
                // Tag 21 is read with readIntArray and written with writeIntArray. Every other
                // object field uses readNested and writeMessage.
                bounds = readIntArray(reader);
                break;
            case 22:
                head = readNested(reader, TcpSettings.class);
                break;
            case 23:
                tail = readNested(reader, TcpSettings.class);
                break;
            case 24:
                origin = readNested(reader, StrokeStyle.class);
                break;
            case 25:
                destination = readNested(reader, StrokeStyle.class);
                break;
            case 26:
                size = readNested(reader, Dimension.class);
                break;
            case 27:
                sound = readNested(reader, Sequence.class);
                break;
            default:
                reader.skipField();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Written in tag order 1-27. Numeric fields compare against their initializer and strings
        // against null.
        writeIntIfDiff(writer, 1, level, 0);
        writeFloatIfDiff(writer, 2, posX, 0.0f);
        writeFloatIfDiff(writer, 3, posY, 0.0f);
        writeFloatIfDiff(writer, 4, posZ, 0.0f);
        writeFloatIfDiff(writer, 5, width, 0.0f);
        writeFloatIfDiff(writer, 6, height, 0.0f);
        writeFloatIfDiff(writer, 7, depth, 0.0f);
        writeFloatIfDiff(writer, 8, opacity, 0.0f);
        writeStringIfDiff(writer, 9, label, null);
        writeStringIfDiff(writer, 10, author, null);
        // The defaults 2, 2 and 7.0f here mirror the field initializers for speed, lives and
        // volume.
        writeIntIfDiff(writer, 11, speed, 2);
        writeIntIfDiff(writer, 12, lives, 2);
        writeFloatIfDiff(writer, 13, volume, 7.0f);
        writeMessage(writer, 14, shapeList);
        writeStringIfDiff(writer, 15, comment, null);
        writeBytes(writer, 16, icon);
        writeMessage(writer, 17, primary);
        writeMessage(writer, 18, secondary);
        writeMessage(writer, 19, tracker);
        writeMessage(writer, 20, target);
        writeIntArray(writer, 21, bounds);
        writeMessage(writer, 22, head);
        writeMessage(writer, 23, tail);
        writeMessage(writer, 24, origin);
        writeMessage(writer, 25, destination);
        writeMessage(writer, 26, size);
        writeMessage(writer, 27, sound);
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public ColorSpec getPrimary() {
        return primary;
    }

    @Override
    public void setLives(byte lives) {
        this.lives = lives;
    }

    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void setPrimary(ColorSpec primary) {
        this.primary = primary;
    }

    @Override
    public void setDestination(StrokeStyle destination) {
        this.destination = destination;
    }

    @Override
    public void setTail(TcpSettings tail) {
        this.tail = tail;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public ColorSpec getSecondary() {
        return secondary;
    }

    @Override
    public void setTarget(StrokeStyle target) {
        this.target = target;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    @Override
    public byte[] getIcon() {
        return icon;
    }

    @Override
    public Sequence getSound() {
        return sound;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public FavoriteColors getBounds() {
        return bounds;
    }

    @Override
    public StrokeStyle getTarget() {
        return target;
    }

    @Override
    public StrokeStyle getDestination() {
        return destination;
    }

    @Override
    public StrokeStyle getOrigin() {
        return origin;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public TcpSettings getHead() {
        return head;
    }

    @Override
    public TcpSettings getTail() {
        return tail;
    }

    @Override
    public byte getSpeed() {
        return speed;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public ShadowParams getTracker() {
        return tracker;
    }

    @Override
    public byte getLives() {
        return lives;
    }

    @Override
    public Dimension getSize() {
        return size;
    }

    @Override
    public GradientTransform getShapeList() {
        return shapeList;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
