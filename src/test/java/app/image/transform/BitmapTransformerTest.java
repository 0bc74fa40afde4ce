package app.image.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import app.core.StartupChainTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The crop screen's state: the crop rectangle follows ratios, turns and flips, and cuts the bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTransformerTest {
	private BitmapTransformer transformer;
	private Bitmap source;

	/** Each pixel tells where it came from: red = x, green = y. */
	private static int at(int x, int y) {
		// Coordinates stay below 40, inside a channel's 0 to 255, so every pixel has its own
		// colour and names its source.
		return Color.rgb(x, y, 0);
	}

	@Before
	public void setUp() {
		final StartupChainTest.ShellActivity a =
				Robolectric.buildActivity(StartupChainTest.ShellActivity.class).create().get();
		transformer = new BitmapTransformer(a, a);
		source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				source.setPixel(x, y, at(x, y));
		transformer.setBitmap(source);
	}

	@Test
	public void squareRatioCropsTheCentredSquare() {
		transformer.setScaleType(AspectRatio.R_1_1);
		// A 30-pixel square in a 40-pixel width is centred with (40 - 30) / 2 = 5 on each side.
		assertEquals(new Rect(5, 0, 35, 30), transformer.getBounds());
		final Bitmap crop = transformer.getCroppedBitmap();
		assertEquals(30, crop.getWidth());
		assertEquals(30, crop.getHeight());
		assertEquals(at(5, 0), crop.getPixel(0, 0));
		// Rect's right and bottom are exclusive, so the last pixel is (34, 29).
		assertEquals(at(34, 29), crop.getPixel(29, 29));
	}

	@Test
	public void turnsAndFlipsMoveTheCropWithThePixels() {
		transformer.setScaleType(AspectRatio.R_4_3);
		// getBounds hands out the live rectangle, so setting it moves the crop itself.
		transformer.getBounds().set(10, 20, 20, 25);
		transformer.rotateRight();
		// a quarter turn clockwise: (x, y) goes to (29 - y, x); the ratio turns with it
		assertEquals(new Rect(5, 10, 10, 20), transformer.getBounds());
		assertEquals(AspectRatio.R_3_4, transformer.getScaleType());
		Bitmap crop = transformer.getCroppedBitmap();
		assertEquals(5, crop.getWidth());
		assertEquals(10, crop.getHeight());
		// Turned pixel (5, 10) came from source (10, 29 - 5) = (10, 24).
		assertEquals(at(10, 24), crop.getPixel(0, 0));

		transformer.rotateLeft();
		assertEquals(new Rect(10, 20, 20, 25), transformer.getBounds());
		assertEquals(at(10, 20), transformer.getCroppedBitmap().getPixel(0, 0));

		transformer.flipHorizontal();
		transformer.flipVertical();
		// Flips mirror across 40 and 30: x 10..20 becomes 20..30 and y 20..25 becomes 5..10.
		assertEquals(new Rect(20, 5, 30, 10), transformer.getBounds());
		crop = transformer.getCroppedBitmap();
		// Flipped pixel (20, 5) came from source (39 - 20, 29 - 5).
		assertEquals(at(19, 24), crop.getPixel(0, 0));
	}

	@Test
	public void wholeOrEmptyCropGivesTheBitmapItself() {
		// With no crop set, the bounds cover the whole bitmap.
		assertSame(source, transformer.getCroppedBitmap());
		transformer.getBounds().setEmpty();
		assertSame(source, transformer.getCroppedBitmap());
		transformer.setBitmap(null);
		assertNull(transformer.getCroppedBitmap());
	}
}
