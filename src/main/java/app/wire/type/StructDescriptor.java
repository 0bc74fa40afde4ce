/*
 * Describes a struct's fields, found by name or integer, with an optional tag field and a maximum
 * id.
 */
package app.wire.type;

import java.util.List;

public interface StructDescriptor {
	int FLAG_STRUCT = 0x1;
	
	boolean hasTagField();

	int getTagFieldId();
	
	List<FieldDescriptor> getFields();

	List<FieldDescriptor> getDefaultFields();

	FieldDescriptor getFieldByName(String id);

	FieldDescriptor getField(int which);

	int getMaxId();
}
