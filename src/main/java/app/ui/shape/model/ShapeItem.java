/*
 * Pairs a drawable with a fixed set of flag bits and an index that ShapeList.addItem sets. The
 * index is read and written under the item's lock.
 */
package app.ui.shape.model;

import app.scene.TileDrawable;

public class ShapeItem {

	private final TileDrawable path;
	private final int flags;
	private int index;

	public ShapeItem(TileDrawable path) {
		// 0x18 sets bits 0x10 and 0x08, so hasFillFlag and isEditable are true and the other
		// checks are false.
		this(path, 0x18);
	}

	public ShapeItem(TileDrawable path, int flags) {
		this.path = path;
		this.flags = flags;
	}

	public synchronized void setIndex(int index) {
		this.index = index;
	}

	public boolean hasFillFlag() {
		if ((flags & 0x10) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEditable() {
		if ((flags & 8) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getFlags() {
		return flags;
	}

	public TileDrawable getPath() {
		return path;
	}

	public synchronized int getIndex() {
		return index;
	}

	/**
	 * isLocked and isReadOnly test the same bit, 0x20. Example: flags 0x29 make both true, along
	 * with isEditable and isDefault.
	 */
	public boolean isLocked() {
		if ((flags & 0x20) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isReadOnly() {
		if ((flags & 0x20) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDefault() {
		if ((flags & 1) != 0) {
			return true;
		} else {
			return false;
		}
	}

}
