package app.font.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Reads fonts of this machine (Debian's fonts-dejavu-core). */
public class TtfParserTest {

    /**
     * An absolute path: these tests need the DejaVu fonts installed here. FontManagerTest reads
     * its files from this directory too.
     */
    static final File DIR = new File("/usr/share/fonts/truetype/dejavu");

    @Test
    public void readsNameAndStyleOfSystemFonts() throws Exception {
        File regular = new File(DIR, "DejaVuSans.ttf");
        File bold = new File(DIR, "DejaVuSans-BoldOblique.ttf");
        byte[] regularBytes = Files.readAllBytes(regular.toPath());
        assertEquals("DejaVu Sans", TtfParser.readNameFromFile(regular));
        assertEquals("DejaVu Sans", TtfParser.readNameFromBytes(regularBytes));
        assertEquals("DejaVu Sans Bold Oblique", TtfParser.readNameFromFile(bold));
        // macStyle in the head table: bit 0 bold, bit 1 italic
        assertEquals(0, TtfParser.readMacStyle(regularBytes));
        // Bold Oblique sets bits 0 and 1: 1 + 2 = 3.
        assertEquals(3, TtfParser.readMacStyle(Files.readAllBytes(bold.toPath())));
    }

    @Test
    public void shortOrMissingDataGivesNoName() throws Exception {
        // Eight bytes are shorter than a TrueType offset table, which needs 12.
        assertNull(TtfParser.readNameFromBytes(new byte[8]));
        assertNull(TtfParser.readNameFromFile(new File(DIR, "missing.ttf")));
        // Null input gives style 0 rather than throwing.
        assertEquals(0, TtfParser.readMacStyle(null));
    }
}
