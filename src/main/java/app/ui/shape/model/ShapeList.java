/*
 * Keeps shape items in insertion order, skips null or already-held items, and stamps each accepted
 * item with the index given to addItem.
 */
package app.ui.shape.model;

import java.util.ArrayList;
import java.util.List;

public class ShapeList {

	private final List<ShapeItem> items;

	public ShapeList() {
		this.items = new ArrayList<>();
	}

	public synchronized List<ShapeItem> getItems() {
		return items;
	}

	public synchronized void addItem(int index, ShapeItem p) {
		if (p == null || items.contains(p)) {
			return;
		}
		items.add(p);
		p.setIndex(index);
	}

}
