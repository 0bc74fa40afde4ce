/*
 * Wraps a list of Effect messages encoded as repeated wire field 1. readField appends each
 * non-null decoded Effect, and writeTo emits one field-1 message per element. getItems creates the
 * list lazily, so hasItems can test it without allocating.
 */
package app.scene;

import java.util.ArrayList;
import java.util.List;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class FilterSettingsList extends AbstractMessage {

	private List<Effect> items;

	public FilterSettingsList() {}

	public FilterSettingsList(final ValueReader input, final boolean trimmed) {
		accept(input, trimmed);
	}

	/**
	 * A null argument leaves items null. Otherwise the caller's list is kept itself, not copied.
	 */
	public FilterSettingsList(final List<Effect> items) {
		if (items != null) {
			this.items = items;
		}
	}

	public List<Effect> getItems() {
		if (items == null) {
			items = new ArrayList<>(1);
		}
		return items;
	}

	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}

	@Override
	protected void readField(final ValueReader input, final int field) {

		switch (field) {
			case 1 -> {
				Effect v = readNested(input, Effect.class);
				if (v != null)
					getItems().add(v);
			}
			default -> input.skip();
		}
	}

	@Override
	public void writeTo(final ValueWriter output) {

		if (items != null) {
			for (final Effect f : this.items) {
				writeMessage(output, 1, f);
			}
		}
	}

	public void setItems(final List<Effect> items) {
		this.items = items;
	}
}
