/*
 * A TraitContainer that also exposes a Locus through getResolver.
 */
package app.wire.type;

public interface ValueAccess extends TraitContainer {

    Locus getResolver();
}
