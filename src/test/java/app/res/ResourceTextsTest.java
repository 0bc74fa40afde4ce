package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import digital.homelife.powerdoodle.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTextsTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void textsJoinedInCodeKeepTheirSpacesAndLabelsTheirColonOnce() {
        // RationaleDialog: prefix + title; DoodleEditor: name + reason
        assertTrue(res.getString(R.string.perm_dlg_title_prefix).endsWith(" "));
        assertTrue(res.getString(R.string.perm_dlg_reason_storage).startsWith(" "));
        assertTrue(res.getString(R.string.perm_dlg_reason_location).startsWith(" "));
        // the label views append ":"
        for (int id : new int[] {R.string.label_width, R.string.label_height, R.string.label_file_name,
                R.string.label_file_type, R.string.label_image_size, R.string.label_line_end,
                R.string.label_blur, R.string.label_shadow}) {
            // A trailing colon here would show twice once the view appends its own.
            assertFalse(res.getString(id).endsWith(":"));
        }
        // LineEndBlurPanel handles exactly two line-end styles
        assertEquals(2, res.getStringArray(R.array.arr_line_end_style).length);
    }

    @Test
    public void filterPreviewSourceDecodesAsABitmap() {
        // FilterIconCache decodes it with BitmapFactory, which gives null for an XML drawable
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.kitty1_thumb);
        assertNotNull(bmp);
        assertEquals(278, bmp.getWidth());
    }
}
