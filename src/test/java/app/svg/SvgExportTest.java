package app.svg;

import static app.sketch.local.SketchStoreTest.FILL;
import static app.sketch.local.SketchStoreTest.drawSketch;
import static app.sketch.local.SketchStoreTest.settle;
import static app.sketch.local.SketchStoreTest.startApp;
import static app.sketch.local.SketchStoreTest.startEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.StartTest;
import app.core.ResultCallback;
import app.doodle.editor.DoodleEditor;
import app.scene.DrawingRecord;
import app.sizing.SketchSizeView;
import app.sketch.local.ExportFile;
import app.ui.chooser.PaneChooserTest;
import app.ui.dialog.SaveFileDialog;
import app.ui.toolbar.ActivityBarTest;
import com.elrilin.powerdoodle.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // Sized from the record, 400 by 300 for drawSketch's sketch.
        final ExportFile item = new ExportFile(record.majorVersion, record.minorVersion);
        item.setFileName("sketch");
        // The extension goes in the title; the file is then found as the name plus that extension.
        item.setTitle(ext);
        // -1 marks no answer yet; a failure stores 0 so the wait still ends.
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
        // A share writes under "tmp-share", an export under "sketch-export".
        final File file = editor.getToolByName(share ? "tmp-share" : "sketch-export").resolveFile("sketch" + ext);
        // The callback's value is the size in bytes of the file written.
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
        // The view box matches the 400 by 300 size, so shape coordinates are written as the
        // sketch's own.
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
        // FILL 0xff3366cc appears without its alpha byte.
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
        // (100, 70) is the rectangle's centre: 50 + 100/2 and 40 + 60/2.
        assertEquals(FILL, png.getPixel(100, 70));
        // A point outside the rectangle shows the white background.
        assertEquals(0xffffffff, png.getPixel(10, 10));
        // the file is handed to the other app through the chooser, as a content uri; the start's
        // storage permission request may have been started before or after it
        Intent chooser = shadowOf(editor.getActivity()).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(editor.getActivity()).getNextStartedActivity();
        }
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(editor.getActivity().getPackageName() + ".fileprovider", uri.getAuthority());
        // The path is the file provider's view of files/tmp-share/sketch.png, not a file path.
        assertEquals("/files/tmp-share/sketch.png", uri.getPath());
    }

    /** The size button's text (SaveFileDialog.ButtonView). */
    private static String sizeText(final View dialog) throws ReflectiveOperationException {
        final View button = PaneChooserTest.findNamed(dialog, SaveFileDialog.class.getName() + "$ButtonView");
        // The button keeps its label in a private field, so it is read by reflection.
        final Field text = button.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(button);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExportDialogWritesAPngAtTheChosenSizeAndOffersSvgAndStaysOnABlankName() throws Exception {
        final ActivityController<MainActivity> c = startApp();
        final DoodleEditor editor = (DoodleEditor) c.get().getAppController();
        final View root = c.get().getWindow().getDecorView();
        ((View) ActivityBarTest.find(root, "1024 x 768").getParent()).performClick();
        ActivityBarTest.find(root, "Save").performClick();
        settle(() -> ActivityBarTest.find(root, "Save Options") != null);
        ActivityBarTest.find(root, "Export .jpg or .png image").performClick();
        settle(() -> StartTest.find(root, SaveFileDialog.class) != null);
        final SaveFileDialog dialog = StartTest.find(root, SaveFileDialog.class);
        final EditText name = StartTest.find(dialog, EditText.class);
        final Spinner type = StartTest.find(dialog, Spinner.class);
        // Item 2 of the type spinner is .svg, the one selected further down.
        assertEquals(".svg", type.getAdapter().getItem(2));
        assertEquals("1024 x 768", sizeText(dialog));

        // a blank name leaves the user in the dialog
        name.setText(" ");
        ((View) ActivityBarTest.find(dialog, "Export").getParent()).performClick();
        // Runs pending posts so a dialog that was going to close would have closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShown());

        // a width chosen in the size panel keeps the sketch's shape and shows on the size button
        PaneChooserTest.tap(PaneChooserTest.findNamed(dialog, SaveFileDialog.class.getName() + "$ButtonView"), 5, 5);
        final SketchSizeView sizes = StartTest.find(root, SketchSizeView.class);
        // A width of 200 gives 200 * 768 / 1024 = 150, keeping the canvas's 4:3 shape.
        StartTest.find(sizes, EditText.class).setText("200");
        ((View) ActivityBarTest.find(sizes, "OK").getParent()).performClick();
        assertTrue(dialog.isShown());
        assertEquals("200 x 150", sizeText(dialog));
        name.setText("chosen");
        ((View) ActivityBarTest.find(dialog, "Export").getParent()).performClick();
        final File png = editor.getToolByName("sketch-export").resolveFile("chosen.png");
        // The export is done when the file has data and the dialog has returned to Save Options.
        settle(() -> png.length() > 0 && ActivityBarTest.find(root, "Save Options") != null);
        // exports land on external storage, where the user finds them
        assertTrue(png.getPath().startsWith(c.get().getExternalFilesDir(null).getPath()));
        final Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());

        ActivityBarTest.find(root, "Export .jpg or .png image").performClick();
        settle(() -> StartTest.find(root, SaveFileDialog.class) != null);
        final SaveFileDialog again = StartTest.find(root, SaveFileDialog.class);
        StartTest.find(again, EditText.class).setText("chosen");
        // The same name with .svg writes chosen.svg beside chosen.png.
        StartTest.find(again, Spinner.class).setSelection(2);
        ((View) ActivityBarTest.find(again, "Export").getParent()).performClick();
        final File svg = editor.getToolByName("sketch-export").resolveFile("chosen.svg");
        settle(() -> svg.length() > 0 && ActivityBarTest.find(root, "Save Options") != null);
        assertEquals("svg", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg)
                .getDocumentElement().getTagName());

        // back from the size panel's OK, Back leaves the dialog for Save Options
        ActivityBarTest.find(root, "Export .jpg or .png image").performClick();
        settle(() -> StartTest.find(root, SaveFileDialog.class) != null);
        PaneChooserTest.tap(PaneChooserTest.findNamed(StartTest.find(root, SaveFileDialog.class),
                SaveFileDialog.class.getName() + "$ButtonView"), 5, 5);
        ((View) ActivityBarTest.find(StartTest.find(root, SketchSizeView.class), "OK").getParent()).performClick();
        c.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StartTest.find(root, SaveFileDialog.class));
        assertTrue(ActivityBarTest.find(root, "Save Options").isShown());
    }
}
