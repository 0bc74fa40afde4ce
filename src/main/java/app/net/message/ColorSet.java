/*
 * Carries a styling record across the wire. readField maps each numeric index onto one field,
 * writeTo writes the same fields in ascending index order, and readField passes any index without
 * a case to reader.skip(). Scalar fields go through IfDiff helpers whose comparison value equals
 * the field's initializer, so an initializer and its writeTo constant must change together. Three
 * lists (rules, labels, tags) use repeated indices: each occurrence read adds one element, and
 * writeTo writes one entry per element. The lists start null; the getters create them on demand,
 * and the has-methods check them without creating anything.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.scene.ColorSpec;
import app.scene.FilterInfo;
import app.scene.GradientStopSet;
import app.scene.ShadowParams;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;
import app.scene.TileDrawable;
import app.util.FavoriteColors;

import java.util.ArrayList;
import java.util.List;

public class ColorSet extends AbstractMessage {

    /**
     * The initializers for borderColor through maxLines are the same constants writeTo passes as
     * comparison values. Note that opacity and flags2 start at 2, not 0.
     */
    public String borderColor = "#00f";
    public String title;
    public String fillColor = "#fff";
    public float strokeWidth = 3.0f;
    public byte opacity = (byte)2;
    public byte flags2 = (byte)2;
    public float radius = 7.0f;
    public boolean visible = false;
    public int maxLines = 16;
    public FavoriteColors extra;
    /**
     * Holds one element per index-13 value read. It stays null until getRules or setRules touches
     * it.
     */
    private List<GradientStopSet> rules;
    /**
     * The three colour slots are stroke, fill and background, in that order: Document's and the
     * panes' slots 0, 1 and 2, DoodleEditor's stroke, fill and background. Each slot has its spec (first, second,
     * third), the last non-null spec it had (primary, secondary, tertiary), its plain colour
     * (count, spacing, weight) and its gradient (head, tail, cap).
     */
    public ColorSpec first;
    public ColorSpec second;
    public ColorSpec third;
    /**
     * Holds the index-17 elements, created on demand the same way as rules.
     */
    private List<TileDrawable> labels;
    public String caption;
    public byte mode;
    public byte shape;
    public int count;
    public GradientStopSet head;
    public int spacing;
    public GradientStopSet tail;
    public int weight;
    public GradientStopSet cap;
    public int gap;
    /**
     * Written with writeBytes, which takes no comparison value, unlike the scalar fields around
     * it.
     */
    public byte[] payload;
    public String label;
    public FilterInfo anchor;
    public StrokeStyle icon;
    public long delay;
    public int priority;
    public TcpSettings originPoint;
    public TcpSettings targetPoint;
    public TcpSettings anchorPoint;
    /**
     * Holds the index-37 strings. Unlike rules and labels, readField adds each value without
     * checking it for null.
     */
    private List<String> tags;
    public ColorSpec primary;
    public ColorSpec secondary;
    public ColorSpec tertiary;
    public int lineCount;
    public FilterInfo bounds;
    public StrokeStyle overlay;
    public StrokeStyle underlay;
    public long expiry;
    public int order;
    public ShadowParams shadow;
    public int textSize;
    public int toolSize;
    public int activePaneId;

    public ColorSet() {
    }

    /**
     * Field initializers have already run when accept is called, so any index the stream lacks
     * keeps its initializer. For example, fillColor stays "#fff" and maxLines stays 16.
     */
    public ColorSet(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * Creates the list with capacity 1 on first call, so callers can add without a null check. The
     * returned list is the field itself, so anything added through it is written by writeTo.
     */
    public List<GradientStopSet> getRules() {
        if (this.rules == null)
            this.rules = new ArrayList<GradientStopSet>(1);
        return this.rules;
    }

    /**
     * Replaces the reference outright. Passing null makes writeTo write nothing at index 13, and
     * the next getRules call starts a fresh empty list.
     */
    public void setRules (final List<GradientStopSet> rules) {
        this.rules = rules;
    }

    public List<TileDrawable> getLabels() {
        if (this.labels == null)
            this.labels = new ArrayList<TileDrawable>(1);
        return this.labels;
    }

    public void setLabels (final List<TileDrawable> labels) {
        this.labels = labels;
    }

    public List<String> getTags() {
        if (this.tags == null)
            this.tags = new ArrayList<String>(1);
        return this.tags;
    }

    public void setTags (final List<String> tags) {
        this.tags = tags;
    }

    /**
     * Returns false for both null and empty, and never creates a list, unlike getRules.
     */
    public boolean hasRules() {
        return (this.rules != null && !this.rules.isEmpty());
    }

    public boolean hasLabels() {
        return (this.labels != null && !this.labels.isEmpty());
    }

    public boolean hasTags() {
        return (this.tags != null && !this.tags.isEmpty());
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        // Indices 11, 12 and 50 have no case here and are not written by writeTo, so on read they
        // fall to the default branch and are skipped like any unknown index.
        switch (index) {
            case 1:
                this.borderColor = reader.readString();
                break;
            case 2:
                this.title = reader.readString();
                break;
            case 3:
                this.fillColor = reader.readString();
                break;
            case 4:
                this.strokeWidth = reader.readFloat();
                break;
            case 5:
                this.opacity = reader.readByte();
                break;
            case 6:
                this.flags2 = reader.readByte();
                break;
            case 7:
                this.radius = reader.readFloat();
                break;
            case 8:
                this.visible = reader.readBoolean();
                break;
            case 9:
                this.maxLines = reader.readInt();
                break;
            case 10:
                // Index 10 is read with the readIntArray helper rather than a reader method,
                // matching writeIntArray in writeTo.
                this.extra = readIntArray(reader);
                break;
            // A repeated index: each occurrence adds one GradientStopSet. A null from readNested
            // is dropped, so rules holds only non-null elements.
            case 13: {
                final GradientStopSet value = readNested(reader, GradientStopSet.class);
                if (value != null)
                    getRules().add(value);
            }
            break;
            case 14:
                this.first = readNested(reader, ColorSpec.class);
                break;
            case 15:
                this.second = readNested(reader, ColorSpec.class);
                break;
            case 16:
                this.third = readNested(reader, ColorSpec.class);
                break;
            case 17: {
                final TileDrawable value = readNested(reader, TileDrawable.class);
                if (value != null)
                    getLabels().add(value);
            }
            break;
            case 18:
                this.caption = reader.readString();
                break;
            case 19:
                this.mode = reader.readByte();
                break;
            case 20:
                this.shape = reader.readByte();
                break;
            case 21:
                this.count = reader.readInt();
                break;
            case 22:
                // head, tail and cap have the same type as the rules elements but are single
                // values, so a second index-22 occurrence replaces the first instead of appending.
                this.head = readNested(reader, GradientStopSet.class);
                break;
            case 23:
                this.spacing = reader.readInt();
                break;
            case 24:
                this.tail = readNested(reader, GradientStopSet.class);
                break;
            case 25:
                this.weight = reader.readInt();
                break;
            case 26:
                this.cap = readNested(reader, GradientStopSet.class);
                break;
            case 27:
                this.gap = reader.readInt();
                break;
            case 28:
                this.payload = reader.readBytes();
                break;
            case 29:
                this.label = reader.readString();
                break;
            case 30:
                this.anchor = readNested(reader, FilterInfo.class);
                break;
            case 31:
                this.icon = readNested(reader, StrokeStyle.class);
                break;
            case 32:
                this.delay = reader.readLong();
                break;
            case 33:
                this.priority = reader.readInt();
                break;
            case 34:
                this.originPoint = readNested(reader, TcpSettings.class);
                break;
            case 35:
                this.targetPoint = readNested(reader, TcpSettings.class);
                break;
            case 36:
                this.anchorPoint = readNested(reader, TcpSettings.class);
                break;
            // Each string is added as read with no null filter, so the list size equals the number
            // of index-37 occurrences.
            case 37: {
                final String value = reader.readString();
                getTags().add(value);
            }
            break;
            case 38:
                this.primary = readNested(reader, ColorSpec.class);
                break;
            case 39:
                this.secondary = readNested(reader, ColorSpec.class);
                break;
            case 40:
                this.tertiary = readNested(reader, ColorSpec.class);
                break;
            case 41:
                this.lineCount = reader.readInt();
                break;
            case 42:
                this.bounds = readNested(reader, FilterInfo.class);
                break;
            case 43:
                this.overlay = readNested(reader, StrokeStyle.class);
                break;
            case 44:
                this.underlay = readNested(reader, StrokeStyle.class);
                break;
            case 45:
                this.expiry = reader.readLong();
                break;
            case 46:
                this.order = reader.readInt();
                break;
            case 47:
                this.shadow = readNested(reader, ShadowParams.class);
                break;
            case 48:
                this.textSize = reader.readInt();
                break;
            case 49:
                this.toolSize = reader.readInt();
                break;
            case 51:
                this.activePaneId = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // Indices 1 to 9 are compared against their initializers and all later scalars against
        // null or zero. Each constant here must stay equal to its field's starting value.
        writeStringIfDiff(writer, 1, this.borderColor, "#00f");
        writeStringIfDiff(writer, 2, this.title, null);
        writeStringIfDiff(writer, 3, this.fillColor, "#fff");
        writeFloatIfDiff(writer, 4, this.strokeWidth, 3.0f);
        writeByteIfDiff(writer, 5, this.opacity, (byte)2);
        writeByteIfDiff(writer, 6, this.flags2, (byte)2);
        writeFloatIfDiff(writer, 7, this.radius, 7.0f);
        writeBoolIfDiff(writer, 8, this.visible, false);
        writeIntIfDiff(writer, 9, this.maxLines, 16);
        writeIntArray(writer, 10, this.extra);
        // Iterates the field, not getRules, so writing never creates a list. A null rules field
        // writes nothing for index 13.
        if (this.rules != null)
            for (GradientStopSet value : this.rules)
                writeMessage(writer, 13, value);
        writeMessage(writer, 14, this.first);
        writeMessage(writer, 15, this.second);
        writeMessage(writer, 16, this.third);
        if (this.labels != null)
            for (TileDrawable value : this.labels)
                writeMessage(writer, 17, value);
        writeStringIfDiff(writer, 18, this.caption, null);
        writeByteIfDiff(writer, 19, this.mode, (byte)0);
        writeByteIfDiff(writer, 20, this.shape, (byte)0);
        writeIntIfDiff(writer, 21, this.count, 0);
        writeMessage(writer, 22, this.head);
        writeIntIfDiff(writer, 23, this.spacing, 0);
        writeMessage(writer, 24, this.tail);
        writeIntIfDiff(writer, 25, this.weight, 0);
        writeMessage(writer, 26, this.cap);
        writeIntIfDiff(writer, 27, this.gap, 0);
        writeBytes(writer, 28, this.payload);
        writeStringIfDiff(writer, 29, this.label, null);
        writeMessage(writer, 30, this.anchor);
        writeMessage(writer, 31, this.icon);
        writeLongIfDiff(writer, 32, this.delay, 0L);
        writeIntIfDiff(writer, 33, this.priority, 0);
        writeMessage(writer, 34, this.originPoint);
        writeMessage(writer, 35, this.targetPoint);
        writeMessage(writer, 36, this.anchorPoint);
        // Each tag is written separately at index 37, with null as its comparison value.
        if (this.tags != null)
            for (String value : this.tags)
                writeStringIfDiff(writer, 37, value, null);
        writeMessage(writer, 38, this.primary);
        writeMessage(writer, 39, this.secondary);
        writeMessage(writer, 40, this.tertiary);
        writeIntIfDiff(writer, 41, this.lineCount, 0);
        writeMessage(writer, 42, this.bounds);
        writeMessage(writer, 43, this.overlay);
        writeMessage(writer, 44, this.underlay);
        writeLongIfDiff(writer, 45, this.expiry, 0L);
        writeIntIfDiff(writer, 46, this.order, 0);
        writeMessage(writer, 47, this.shadow);
        writeIntIfDiff(writer, 48, this.textSize, 0);
        writeIntIfDiff(writer, 49, this.toolSize, 0);
        // Index 50 is absent from this sequence, matching readField.
        writeIntIfDiff(writer, 51, this.activePaneId, 0);
    }
}
