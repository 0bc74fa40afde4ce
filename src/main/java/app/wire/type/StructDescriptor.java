package app.wire.type;

import java.util.List;

public interface StructDescriptor {
	/**
	 * Single-bit value, suited to masking against getFlags.
	 */
	int FLAG_STRUCT = 0x1;
	
	boolean isUnion();

	int getFlags();
	
	List<FieldDescriptor> getFields();

	List<FieldDescriptor> getOptionalFields();

	FieldDescriptor findField(String id);

	FieldDescriptor getField(int which);

	int getFieldCount();
}
