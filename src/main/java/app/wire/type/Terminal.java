/*
 * A SchemaRef that adds a depth and a path of Trait values.
 */
package app.wire.type;

import java.util.List;

public interface Terminal extends SchemaRef {
	int getDepth2();

	List<Trait> getPath();
}
