package app.scene;

import app.proto.wire.Valued;

/**
 * Each constant carries its wire value, starting at 1, so no constant has the value 0.
 */
public enum EffectType implements Valued {

	COLOR(1),

	/**
	 * Convolution matrix.
	 */
	CONVOLVE(2),

	/**
	 * Change intensity of light and shade.
	 */
	BRIGHTNESS_CONTRAST(3),

	/**
	 * GRAYSCALE without any color.
	 */
	GRAYSCALE(4),

	/**
	 * Black and white only.
	 */
	THRESHOLD(5),

	POSTERIZE(6),

	/**
	 * Negative image.
	 */
	INVERT(7),

	/**
	 * Raise/lower components.
	 */
	COLOR_BALANCE(8),

	TINT(9),

	SEPIA(10),

	BLUR(11),

	/**
	 * Motion blur.
	 */
	MOTION_BLUR(12),

	SHARPEN(13),

	/**
	 * 3D effect.
	 */
	EMBOSS(14),

	/**
	 * Dark range around edges.
	 */
	VIGNETTE(15),

	/**
	 * Color temperature.
	 */
	TEMPERATURE(16);

	/**
	 * Wire value of the type.
	 */
	private final int value;

	/**
	 * Instantiates a new effect type.
	 *
	 * @param value the value
	 */
	EffectType(final int value) {
		this.value = value;
	}

	/**
	 * Returns the EffectType corresponding to the passed value.
	 *
	 * @param value value of type
	 * @return effect type
	 */
	public static EffectType fromValue(final int value) {

		// Must list every constant with the same number passed to its constructor. Any other
		// value, including 0 and negatives, throws IllegalArgumentException instead of returning
		// null.
		return switch (value) {

			case 1 -> COLOR;
			case 2 -> CONVOLVE;
			case 3 -> BRIGHTNESS_CONTRAST;
			case 4 -> GRAYSCALE;
			case 5 -> THRESHOLD;
			case 6 -> POSTERIZE;
			case 7 -> INVERT;
			case 8 -> COLOR_BALANCE;
			case 9 -> TINT;
			case 10 -> SEPIA;
			case 11 -> BLUR;
			case 12 -> MOTION_BLUR;
			case 13 -> SHARPEN;
			case 14 -> EMBOSS;
			case 15 -> VIGNETTE;
			case 16 -> TEMPERATURE;
			default -> throw new IllegalArgumentException(
					"No FilterType element defined for value (" + value + ")");
		};
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	@Override
	public int getValue() {
		return value;
	}
}
