/*
 * Exposes a position, an optional fragment tested by hasFragment, and a Locus.
 */
package app.wire.type;

public interface Trait {
	int MAJOR = 1;
	int MINOR = 2;
	int PATCH = 3;

	long getPosition();
	
	boolean hasFragment();
	
	long getFragment();
	Locus getLocator();
}
