package app.slider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Slider positions 0..1 map to octaves: the scale sliders use exponents -3..3 (1/8x to 8x). */
public class LogScaleTest {
	@Test
	public void positionMapsToOctavesAndBack() {
		// Position 0 gives 2^-3 = 0.125.
		assertEquals(0.125f, LogScale.interpolateLog(0f, -3f, 3f), 1e-6f);
		assertEquals(1f, LogScale.interpolateLog(0.5f, -3f, 3f), 1e-6f);
		assertEquals(8f, LogScale.interpolateLog(1f, -3f, 3f), 1e-5f);
		// equal steps of position are equal factors of value
		assertEquals(2f, LogScale.interpolateLog(4f / 6f, -3f, 3f), 1e-5f);
		// 4 is 2^2; (2 - (-3)) / 6 = 5/6.
		assertEquals(5f / 6f, LogScale.inverseInterpolateLog(4f, -3f, 3f), 1e-6f);
		assertEquals(0f, LogScale.inverseInterpolateLog(0.125f, -3f, 3f), 1e-6f);
	}
}
