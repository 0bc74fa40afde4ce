package app.wire.type;

/**
 * As a SchemaRef, this is also a TraitContainer.
 */
public interface Terminal extends SchemaRef {
	int getDepth2();
}
