/*
 * Looks up StructBuilder serializers and Terminal structs by Trait, and supplies a Locus.
 */
package app.wire.type;

public interface Registry {
	<T> StructBuilder<T> readAs(Trait type, Class<T> clazz);
	
	StructBuilder<?> getSerializer(Trait type);
	
	Terminal getStruct(Trait struct);
	
	Locus getIdFactory();
}
