package app.font.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import app.core.AppController;
import app.core.StartupChainTest.ShellActivity;
import app.doodle.editor.ToolStates;
import app.net.message.FontInventory;
import b.a.a.c.cache.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Font import through FontManager's stores; the imported fonts are this machine's
 * (fonts-dejavu-core).
 */
@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    private ActivityController<ShellActivity> activity;
    private AppController stores;
    private FontManager fonts;
    private File imports;

    /** The stores are the editor's named file stores (ToolStates), as DoodleEditor hands them out. */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup();
        final ShellActivity a = activity.get();
        // Storage is mounted and write permission granted before any store's directory is
        // resolved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unlike ShellActivity's controller, whose getToolByName gives null, this one resolves
        // named stores through ToolStates.
        stores = new AppController(a) {
            // Here "this" is the AppController that ToolStates serves.
            private final ToolStates tools = new ToolStates(this);
            @Override public FileStorage getToolByName(String name) {
                return tools.findTool(name);
            }
        };
        fonts = new FontManager(stores);
        imports = stores.getToolByName("font-import").getDirectory();
        // The import directory is created here so the files copied in below have a place to land.
        imports.mkdirs();
    }

    @After
    public void stop() {
        activity.pause().stop().destroy();
    }

    private static File dejaVu(String name) {
        return new File(TtfParserTest.DIR, name);
    }

    private void zip(String zipName, String... fontNames) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(imports, zipName)))) {
            // stored entries carry their size in the local header, which the importer reads
            for (String n : fontNames) {
                byte[] data = Files.readAllBytes(dejaVu(n).toPath());
                ZipEntry e = new ZipEntry(n);
                CRC32 crc = new CRC32();
                crc.update(data);
                // ZipOutputStream requires size and CRC to be set on a STORED entry before
                // putNextEntry.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                out.putNextEntry(e);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    @Test
    public void droppedFontsAreInstalledOnResumeAsOneFamilyWithItsStyles() throws Exception {
        Files.copy(dejaVu("DejaVuSans.ttf").toPath(), new File(imports, "DejaVuSans.ttf").toPath());
        Files.copy(dejaVu("DejaVuSans-Bold.ttf").toPath(), new File(imports, "DejaVuSans-Bold.ttf").toPath());
        // Font files in the import directory count as pending until they are installed.
        assertTrue(fonts.hasPendingImports());

        fonts.onResume();

        FontFamily families = fonts.listUserFamilies();
        assertEquals(1, families.getCount());
        assertEquals("DejaVu Sans", families.getName(0));
        // The bold file joins the regular one's family as its BOLD style rather than forming a
        // family of its own.
        assertEquals("DejaVu Sans Bold", families.getNameForStyle(0, android.graphics.Typeface.BOLD));
        assertEquals(0, families.findIndex("DejaVu Sans"));
        assertFalse(fonts.hasPendingImports());

        // the inventory was saved: a fresh resume reads it back
        fonts.onPause();
        // onPause drops the families from memory, so the later count comes only from the saved
        // inventory.
        assertEquals(0, fonts.listUserFamilies().getCount());
        fonts.onResume();
        assertEquals("DejaVu Sans", fonts.listUserFamilies().getName(0));
    }

    @Test
    public void aChangedArchiveIsImportedAgainWithoutDuplicatingItsFaces() throws Exception {
        zip("sans.zip", "DejaVuSans.ttf");
        fonts.onResume();
        assertEquals(1, fonts.getUserFamilyCount());

        // Rewriting sans.zip with a second face makes it pending again.
        zip("sans.zip", "DejaVuSans.ttf", "DejaVuSans-Oblique.ttf");
        assertTrue(fonts.hasPendingImports());
        fonts.installImportedFonts();

        // Still one family, and the first face is not added twice.
        assertEquals(1, fonts.getUserFamilyCount());
        assertEquals("DejaVu Sans Oblique",
                fonts.listUserFamilies().getNameForStyle(0, android.graphics.Typeface.ITALIC));
        // the saved inventory holds one face per font file of the archive
        FontInventory saved = (FontInventory) stores.getToolByName("font-lib-cfg")
                .loadObjectSafely("font_inv_user.tbin", FontInventory.class).value;
        assertEquals(2, saved.getFonts().size());
    }
}
