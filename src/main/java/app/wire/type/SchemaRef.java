/*
 * A TraitContainer that also exposes a StructDescriptor, a main Trait and a Trait list.
 */
package app.wire.type;

import java.util.List;

public interface SchemaRef extends TraitContainer {
	StructDescriptor getSchema();
	
	Trait getTrait();
	
	List<Trait> getTraits();
}
