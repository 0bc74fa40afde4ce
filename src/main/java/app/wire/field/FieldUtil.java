/*
 * Deprecated class with no members; its private constructor prevents any instance.
 */
package app.wire.field;

@Deprecated
public class FieldUtil {
    private FieldUtil() {}
}
