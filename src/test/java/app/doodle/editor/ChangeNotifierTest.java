package app.doodle.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ChangeNotifierTest {

    private final Map<String, Object> stored = new HashMap<String, Object>();
    private final List<Object> heard = new ArrayList<Object>();
    private final ChangeNotifier notifier = new ChangeNotifier();

    /**
     * The attached style is a proxy (NotifierDocumentTest attaches the real Document): each setter
     * stores its value under its name without "set", and the getter of the same name reads it back.
     */
    @Before
    public void attachStyle() {
        notifier.attach((ChangeNotifier.StyleSettings) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ChangeNotifier.StyleSettings.class},
                (proxy, method, args) -> {
                    // This drops the three-letter "set" or "get" prefix, so setBrushSize and
                    // getBrushSize share the key "BrushSize".
                    final String name = method.getName().substring(3);
                    if (method.getName().startsWith("set")) {
                        // A setter with more than one argument is stored under its name plus its
                        // first argument, e.g. setX(1, v) under "X1". The value is always the last
                        // argument.
                        stored.put(name + (args.length > 1 ? args[0] : ""), args[args.length - 1]);
                        return null;
                    }
                    // A getter reads by name only; a value never set reads as null.
                    return stored.get(name);
                }));
        notifier.addListener((n, source, what) -> heard.addAll(Arrays.asList(n, source, what)));
    }

    @Test
    public void listenerHearsAStrokeWidthSetThroughTheNotifierAndARemovedOneDoesNot() {
        final ChangeNotifier.EditorListener removed = (n, source, what) -> fail("removed listener told");
        notifier.addListener(removed);
        // The listener is removed before anything changes, so its fail() proves that removal took
        // effect.
        notifier.removeListener(removed);
        final Object pane = new Object();

        notifier.setStrokeWidth(12f, pane);

        // Each notice is heard as notifier, source, kind; a stroke width is kind 4.
        assertEquals(Arrays.asList(notifier, pane, 4), heard);
        // setStrokeWidth writes through the style's setBrushSize.
        assertEquals(12f, (Float) stored.get("BrushSize"), 0f);
        assertEquals(12f, notifier.getStrokeWidth(), 0f);
    }

    @Test
    public void colourChangesAreToldWithTheKindOfTheirSlot() {
        final Object pane = new Object();
        notifier.setSpec(0, null, pane);
        notifier.setSpec(1, null, pane);
        notifier.setSpec(2, null, pane);
        // stroke 2, fill 3, background 1: the kinds the toolbar's colour buttons redraw on
        assertEquals(Arrays.asList(notifier, pane, 2, notifier, pane, 3, notifier, pane, 1), heard);
        // The slot is part of the key, so the three slots give three entries.
        assertEquals(3, stored.size());
    }
}
