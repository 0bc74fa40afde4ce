/*
 * Builds and holds preview icons for the image filters, keyed by filter index. generateFxIcons
 * walks the indices from EffectController.copyOrder(). For each index it first tries a JPEG stored
 * under the host's "fx-ic" storage for the current display density. Otherwise it renders the icon
 * from a lazily decoded source thumbnail with RenderScriptFilter and writes it back to disk.
 * getFxIcon only reads the in-memory map, and every lifecycle callback except onCreate2 empties
 * it, so icons exist only between a generateFxIcons call and the next clear; methods touching this
 * state synchronize on the instance.
 */
package app.editor.effects.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import app.core.AppActivity;
import app.core.Lifecycle;
import b.a.a.c.cache.storage.FileStorage;
import app.doodle.editor.DoodleEditor;
import app.image.filter.FilterEffects;
import app.image.filter.RenderScriptFilter;
import digital.homelife.powerdoodle.R;

import app.util.IntMap;
import app.util.OutputWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FilterIconCache implements Lifecycle
{
    /**
     * Lazily decoded source image that every rendered icon is derived from; it is dropped by
     * clearCache and decoded again on next use.
     */
    private Bitmap kitty1Thumb;

    private Bitmap kitty2Thumb;

    /**
     * Icons by filter index, filled only by generateFxIcons and emptied by clearCache and at the
     * start of each generation run.
     */
    private final IntMap<Bitmap> fxIcons = new IntMap<Bitmap>();

    private final DoodleEditor host;

    private final FilterEffects effects;

    public FilterIconCache(final DoodleEditor host,
                           final FilterEffects effects)
    {
        this.host = host;
        this.effects = effects;
    }

    /**
     * Decodes a drawable as ARGB_8888 and forces it to 139 by 92 density-scaled pixels, e.g. a
     * density of 2.0 gives 278 by 184; this matches the thumbnail area the picker buttons draw at
     * their top-left corner.
     */
    private Bitmap loadThumbnail(final int id)
    {
        final AppActivity c = this.host.getActivity();
        final float density = c.getDensityScale(c.getResources().getDisplayMetrics());

        final int w = Math.round(139 * density);
        final int h = Math.round(92 * density);

        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferQualityOverSpeed = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final Bitmap bmp = BitmapFactory.decodeResource(
                this.host.getActivity().getResources(), id, o);

        // Scaling happens only when the decoded size differs, so a resource already at the target
        // size is returned without an extra copy.
        if (w != bmp.getWidth() || h != bmp.getHeight())
        {
            return Bitmap.createScaledBitmap(bmp, w, h, true);
        }

        return bmp;
    }

    /**
     * Returns whatever generateFxIcons stored for the index; indices it skipped have no entry.
     */
    synchronized Bitmap getFxIcon(final int filterIndex)
    {
        final Bitmap bmp = this.fxIcons.get(filterIndex);

        return bmp;
    }

    @Override
    public void onPause()
    {
        this.clearCache();
    }

    @Override
    public void onCreate2(final Bundle savedInstanceState)
    {
    }

    /**
     * Clearing on resume as well as pause means icons must be generated again after the activity
     * comes back.
     */
    @Override
    public void onResume()
    {
        this.clearCache();
    }

    @Override
    public void onDestroy()
    {
        this.clearCache();
    }

    public synchronized void clearCache()
    {
        this.fxIcons.clear();

        this.kitty1Thumb = null;
        this.kitty2Thumb = null;
    }

    /**
     * Lazy load under the instance lock, so concurrent callers share one decoded bitmap.
     */
    synchronized Bitmap getKitty1Thumb()
    {
        if (this.kitty1Thumb == null)
        {
            this.kitty1Thumb = this.loadThumbnail(R.drawable.kitty1_thumb);
        }

        return this.kitty1Thumb;
    }

    synchronized Bitmap getKitty2Thumb()
    {
        if (this.kitty2Thumb == null)
        {
            this.kitty2Thumb = this.loadThumbnail(R.drawable.kitty2_thumb);
        }

        return this.kitty2Thumb;
    }

    /**
     * Starts from an empty map so icons from a previous density or run never survive, then fills
     * it in copyOrder order.
     */
    public synchronized void generateFxIcons()
    {
        this.fxIcons.clear();

        final AppActivity c = this.host.getActivity();
        final FileStorage storage = this.host.getToolByName("fx-ic");

        final RenderScriptFilter f = this.effects.getFilter();
        final float density = c.getDensityScale(c.getResources().getDisplayMetrics());
        // Density as a whole percentage, e.g. 1.5 becomes "150", so files made for one screen
        // density are not reused on another; filter 3 at that density maps to "fx_ic_3_150.jpg".
        final String density100 = Integer.toString(Math.round(density * 100));

        // Icons are cached on disk per filter and display density
        for (final int filterIndex : EffectController.copyOrder())
        {
            Bitmap bmp = null;

            final File file = storage.resolveFile("fx_ic_" + filterIndex + "_"
                + density100 + ".jpg");

            if (file.exists())
            {
                final BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferQualityOverSpeed = true;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
                // A file that exists but fails to decode falls through to rendering, and the fresh
                // icon overwrites that file.
                if (bmp != null)
                {
                    this.fxIcons.put(filterIndex, bmp);
                    continue;
                }
            }

            // Only the listed indices get an icon; any other index reaches the default and is
            // skipped with no map entry and no file.
            switch (filterIndex)
            {
                case 1:
                    // Filter 1 uses the source thumbnail itself, so the map and the cached field
                    // share one bitmap.
                    bmp = this.getKitty1Thumb();
                    break;

                case 2:
                    bmp = f.grayscale(this.getKitty1Thumb());
                    break;

                case 3:
                    bmp = f.threshold(this.getKitty1Thumb(), 100f, Color.BLACK,
                            Color.WHITE);
                    break;

                case 4:
                    bmp = f.posterize(this.getKitty1Thumb(), 100);
                    break;

                case 5:
                    bmp = f.invert(this.getKitty1Thumb());
                    break;

                case 6:
                    bmp = f.colorBalance(this.getKitty1Thumb(), 0.15f, -0.3f,
                            0.15f);
                    break;

                case 8:
                    bmp = f.sepia(this.getKitty1Thumb(), 0.25f, 0.25f);
                    break;

                case 9:
                    // Blur radius scales with density so the effect looks the same relative to the
                    // thumbnail on every screen.
                    bmp = f.blur(this.getKitty1Thumb(), 2f * density);
                    break;

                case 11:
                    bmp = f.sharpen(this.getKitty1Thumb());

                    break;

                case 14:
                    bmp = f.temperature(this.getKitty1Thumb(), 0.15f);
                    break;

                default:
                    continue;
            }

            // A filter that returns null leaves the index without an icon and writes nothing.
            if (bmp != null)
            {
                this.fxIcons.put(filterIndex, bmp);

                // Write errors are swallowed: the icon stays usable in memory, and with no file on
                // disk the next run renders it again.
                try
                {
                    final OutputStream os = new OutputWriter(
                            new FileOutputStream(file), 16384);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
                    os.flush();
                    os.close();
                }
                catch (final Exception e)
                {
                }
            }
        }
    }
}
