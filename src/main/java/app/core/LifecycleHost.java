/*
 * Marker subtype of Lifecycle for objects an activity hosts; it adds no members.
 */
package app.core;

public interface LifecycleHost extends Lifecycle {
}
