/*
 * Extends SchemaRef with a title, flags and ordered Descriptor list.
 */
package app.wire.type;

import java.util.List;

public interface Header extends SchemaRef {
    int MAX_ID = 0xFFFF;

    String getTitle();
    
    int getFlags();
    
    List<Descriptor> getFields();
}
