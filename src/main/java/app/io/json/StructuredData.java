/*
 * Interface with two getters: a string-keyed map and a list, both wildcard-typed.
 */
package app.io.json;

import java.util.List;
import java.util.Map;

public interface StructuredData {

    public Map<String,?> getMap();

    public List<?> getList();

}
