/*
 * Holds an editing session's title, pixel size, four version numbers, a scale, a level, one nested
 * GradientTransform and a repeated list of Effect rules. accept drives readField for each field,
 * and writeTo emits numbers 1 to 11 in order. That order puts width and height, numbers 9 and 10,
 * after the version fields even though they are declared first.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class EditSession extends AbstractMessage
{
    public boolean hasRules() { return rules != null && !rules.isEmpty(); }



    public String title;

    public int width;

    public int height;

    public int major;

    public int minor;

    public int patch;

    public int build;

    /**
     * Starts at 1, and writeTo compares against 1 as well, so a message without field 6 reads back
     * as 1. Changing one default without the other would turn an omitted scale into a different
     * value after a round trip.
     */
    public float scale = 1f;

    public int level;

    public GradientTransform target;

    private List<Effect> rules;

    public List<Effect> getRules()
    {
        if (rules == null) rules = new ArrayList<>(1);
        return rules;
    }

    public EditSession() { }

    public EditSession(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    /**
     * The version fields, level and target keep their defaults, and scale stays 1.
     */
    public EditSession(String title, int width, int height)
    {
        this.title = title;
        this.width = width;
        this.height = height;
    }

    /**
     * Neither readField nor writeTo touches this field, and transient also keeps it out of Java
     * serialization, so it is carried through neither path.
     */
    public transient byte[] cache;

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            case 1:  this.title = source.readString(); break;
            case 2:  this.major = source.readInt(); break;
            case 3:  this.minor = source.readInt(); break;
            case 4:  this.patch = source.readInt(); break;
            case 5:  this.build = source.readInt(); break;
            case 6:  this.scale = source.readFloat(); break;
            case 7:  this.level = source.readInt(); break;
            case 8:  this.target = readNested(source, GradientTransform.class); break;
            case 9:  this.width = source.readInt(); break;
            case 10:  this.height = source.readInt(); break;
            case 11:  Effect typedItem1 = readNested(source, Effect.class); if (typedItem1 != null) getRules().add(typedItem1); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        writeStringIfDiff(destination, 1, this.title, null);
        writeIntIfDiff(destination, 2, this.major, 0);
        writeIntIfDiff(destination, 3, this.minor, 0);
        writeIntIfDiff(destination, 4, this.patch, 0);
        writeIntIfDiff(destination, 5, this.build, 0);
        writeFloatIfDiff(destination, 6, this.scale, 1f);
        writeIntIfDiff(destination, 7, this.level, 0);
        writeMessage(destination, 8, this.target);
        writeIntIfDiff(destination, 9, this.width, 0);
        writeIntIfDiff(destination, 10, this.height, 0);
        if (this.rules != null) {
            for (Effect typedItem1 : this.rules) {
                writeMessage(destination, 11, typedItem1);
            }
        }
    }



    public void setRules(List<Effect> rules)
    {
        this.rules = rules;
    }

}
