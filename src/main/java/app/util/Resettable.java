/*
 * Base type whose reset is a no-op unless a subclass overrides it.
 */
package app.util;

public class Resettable {

    public void reset() {
    }
}
