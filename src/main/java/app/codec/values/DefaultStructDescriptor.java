/*
 * Builds an immutable struct schema from an optional parent schema's fields followed by new field
 * descriptors, validating all of them in one pass. The constructor rejects bad or duplicate ids
 * and malformed tag/union layouts with SchemaException, and sorts the fields by id when needed. It
 * also records the highest required id, the tag field id and the scalar fields that carry
 * defaults. Lookups by id and by name then go through hash maps filled in the same pass.
 */
package app.codec.values;

import d.a.exceptions.SchemaException;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.StructDescriptor;
import app.util.ShutdownHook;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultStructDescriptor implements StructDescriptor {

    final List<FieldDescriptor> fields;
    final List<FieldDescriptor> defaultFields;
    final Map<Integer, FieldDescriptor> fieldsById;
    final Map<String, FieldDescriptor> fieldsByName;
    final int maxId;
    final int tagFieldId;

    /**
     * Shared id comparator; subtracting ids cannot overflow because the constructor bounds every
     * id to 1..0x00FFFFFF before any sort runs.
     */
    private static volatile Comparator<FieldDescriptor> fieldIdComparator;

    static {
        // Registers a hook whose release clears the shared comparator.
        new ShutdownHook() {
            @Override protected void release() {
                fieldIdComparator = null;
            }
        };
        fieldIdComparator = new Comparator<FieldDescriptor>() {
            @Override public int compare(FieldDescriptor first, FieldDescriptor second) {
                return(first.getId() - second.getId());
            }
        };
    }

    public DefaultStructDescriptor(StructDescriptor parentStruct, FieldDescriptor... fieldArr) {
        List<FieldDescriptor> arr;
        int size;
        if (parentStruct == null) {
            arr = null;
            size = fieldArr.length;
        } else {
            arr = parentStruct.getFields();
            size = arr.size() + fieldArr.length;
        }
        ArrayList<FieldDescriptor> fields = new ArrayList<FieldDescriptor>(size);
        // Parent fields come first, so the checks below see them before the new ones.
        if (arr != null)
            fields.addAll(arr);
        fields.addAll(Arrays.asList(fieldArr));
        ArrayList<FieldDescriptor> defaultFields = new ArrayList<FieldDescriptor>();
        HashMap<Integer, FieldDescriptor> fieldsById = new HashMap<Integer, FieldDescriptor>(fieldArr.length, 1.0f);
        HashMap<String, FieldDescriptor> fieldsByName = new HashMap<String, FieldDescriptor>(fieldArr.length, 1.0f);
        boolean ordered = true;
        int prevId = 0;
        int maxId = 0;
        int tagFieldId = -1;
        for (FieldDescriptor field : fields) {
            int id = field.getId();
            // Ids must lie in 1..16777215; zero and negative ids are rejected.
            if (id < 1 || id > 0x00FFFFFF)
                throw new SchemaException("bad field id");
            if (fieldsById.containsKey(id))
                throw new SchemaException("duplicate field id");
            if (FieldType.TAG == field.getDatatype()) {
                if (tagFieldId > 0)
                    throw new SchemaException("multiple tag fields");
                if (field.getCardinality() != 1)
                    throw new SchemaException("invalid tag field cardinality");
                tagFieldId = id;
            } else {
                // Only fields that come after the tag field in this pass must have cardinality 0;
                // fields placed before it are not checked.
                if (tagFieldId > 0 && field.getCardinality() != 0)
                    throw new SchemaException("invalid union field cardinality");
            }
            fieldsById.put(id, field);
            // Only ids are checked for duplicates, so a later field with the same name replaces
            // the earlier one in name lookup.
            fieldsByName.put(field.getName(), field);
            // prevId holds the highest id seen so far: ids 2, 5, 3 mark the list unordered at 3
            // and trigger the sort below, while ids 2, 3, 5 skip it.
            if (id < prevId) {
                ordered = false;
            } else
                prevId = id;
            // Only required fields count toward maxId, so optional fields with larger ids leave it
            // unchanged.
            if (field.isRequired() && id > maxId) {
                maxId = id;
            }
            // Defaults are tracked only for scalar fields that occur at most once.
            if (field.getDefaultValue() != null && field.getDatatype().isScalar() && field.getMaxOccurs() == 1)
                defaultFields.add(field);
        }
        if (!ordered) {
            Collections.sort(fields, fieldIdComparator);
            Collections.sort(defaultFields, fieldIdComparator);
        }
        this.fields = Collections.unmodifiableList(fields);
        this.defaultFields = Collections.unmodifiableList(defaultFields);
        this.fieldsById = fieldsById;
        this.fieldsByName = fieldsByName;
        this.maxId = maxId;
        this.tagFieldId = tagFieldId;
    }

    public DefaultStructDescriptor(FieldDescriptor... fields) {
        this(null, fields);
    }

    /** Returns the highest required field id, or 0 if no field is required. */
    @Override
    public int getMaxId() {
        return(maxId);
    }

    @Override
    public FieldDescriptor getField(int id) {
        return(fieldsById.get(id));
    }

    @Override
    public FieldDescriptor getFieldByName(String name) {
        return(fieldsByName.get(name));
    }

    @Override
    public int getTagFieldId() {
        return(tagFieldId);
    }

    @Override
    public List<FieldDescriptor> getDefaultFields() {
        return(defaultFields);
    }

    @Override
    public boolean hasTagField() {
        return(tagFieldId > 0);
    }

    @Override
    public List<FieldDescriptor> getFields() {
        return(fields);
    }
}
