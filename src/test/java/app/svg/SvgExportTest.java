package app.svg;

import static app.sketch.local.SketchStoreTest.FILL;
import static app.sketch.local.SketchStoreTest.drawSketch;
import static app.sketch.local.SketchStoreTest.settle;
import static app.sketch.local.SketchStoreTest.startEditor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.core.ResultCallback;
import app.doodle.editor.DoodleEditor;
import app.scene.DrawingRecord;
import app.sketch.local.ExportFile;

import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Export and share of the editor's sketch through LocalSketchStore: SVG (SvgWriter) and PNG (SvgRenderer).
 */
@RunWith(RobolectricTestRunner.class)
public class SvgExportTest {

    /** Runs one export the way the gallery's export and share dialogs do; returns the file written. */
    private static File export(final DoodleEditor editor, final boolean share, final String ext)
            throws InterruptedException {
        final DrawingRecord record = editor.getHistoryManager().getSketch();
        final ExportFile item = new ExportFile(record.majorVersion, record.minorVersion);
        item.setFileName("sketch");
        item.setTitle(ext);
        final int[] size = {-1};
        final ResultCallback<Integer> callback = new ResultCallback<Integer>() {
            @Override public void onSuccess(Integer value) { size[0] = value; }
            @Override public void onFailure(int status, String message) { size[0] = 0; }
        };
        if (share) {
            editor.getDocumentStore().shareSketch(record, item, callback);
        } else {
            editor.getDocumentStore().exportSketch(record, item, callback);
        }
        settle(() -> size[0] >= 0);
        final File file = editor.getToolByName(share ? "tmp-share" : "sketch-export").resolveFile("sketch" + ext);
        assertEquals(file.length(), size[0]);
        return file;
    }

    @Test
    public void theSvgHasAGroupPerLayerAndAnElementPerShape() throws Exception {
        final DoodleEditor editor = startEditor();
        drawSketch(editor);
        final Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(export(editor, false, ".svg"));

        final Element root = svg.getDocumentElement();
        assertEquals("svg", root.getTagName());
        assertEquals("400", root.getAttribute("width"));
        assertEquals("300", root.getAttribute("height"));
        assertEquals("0 0 400 300", root.getAttribute("viewBox"));
        final NodeList groups = root.getElementsByTagName("g");
        assertEquals(2, groups.getLength());
        // the first layer holds the white background, the second (the active one) the rectangle
        final Element background = (Element) ((Element) groups.item(0)).getElementsByTagName("rect").item(0);
        assertEquals("#ffffff", background.getAttribute("fill"));
        final NodeList shapes = ((Element) groups.item(1)).getElementsByTagName("rect");
        assertEquals(1, shapes.getLength());
        final Element rect = (Element) shapes.item(0);
        assertEquals(50f, Float.parseFloat(rect.getAttribute("x")), 0f);
        assertEquals(40f, Float.parseFloat(rect.getAttribute("y")), 0f);
        assertEquals(100f, Float.parseFloat(rect.getAttribute("width")), 0f);
        assertEquals(60f, Float.parseFloat(rect.getAttribute("height")), 0f);
        assertEquals("#3366cc", rect.getAttribute("fill"));
        assertEquals("#112233", rect.getAttribute("stroke"));
        assertEquals(4f, Float.parseFloat(rect.getAttribute("stroke-width")), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSharedPngHasTheSketchSizeAndTheFillAtTheShapeCentre() throws Exception {
        final DoodleEditor editor = startEditor();
        drawSketch(editor);
        final ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "other.app";
        other.activityInfo.name = "other.app.Share";
        shadowOf(editor.getActivity().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), other);
        final byte[] bytes = Files.readAllBytes(export(editor, true, ".png").toPath());
        final Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        assertEquals(400, png.getWidth());
        assertEquals(300, png.getHeight());
        assertEquals(FILL, png.getPixel(100, 70));
        assertEquals(0xffffffff, png.getPixel(10, 10));
        // the file is handed to the other app through the chooser, as a content uri
        final Intent chooser = shadowOf(editor.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(editor.getActivity().getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("/files/tmp-share/sketch.png", uri.getPath());
    }
}
