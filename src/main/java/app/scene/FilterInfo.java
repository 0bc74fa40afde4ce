package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * The Class FilterInfo.
 */
public class FilterInfo extends AbstractMessage {

	/**
	 * The key.
	 */
	public String key;

	/**
	 * The value.
	 */
	public String value;

	/**
	 * The index.
	 */
	public int index;

	public FilterInfo() {}

	public FilterInfo(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	/**
	 * Instantiates a new filter info.
	 *
	 * @param index the index
	 * @param key   the key
	 * @param value the value
	 */
	public FilterInfo(final int index, final String key, final String value) {
		this.index = index;
		this.key = key;
		this.value = value;
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		switch (field) {

			case 1 -> index = input.readInt();
			case 2 -> key = input.readString();
			case 3 -> value = input.readString();
			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		// An index of 0 and null strings are omitted. Decoding leaves them at 0 and null, so they
		// come back unchanged.
		writeIntIfDiff(output, 1, index, 0);
		writeStringIfDiff(output, 2, key, null);
		writeStringIfDiff(output, 3, value, null);
	}
}
