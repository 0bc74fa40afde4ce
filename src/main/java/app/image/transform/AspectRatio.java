package app.image.transform;

import digital.homelife.powerdoodle.R;

/** Preset aspect ratios. */
enum AspectRatio
{
	/*
	Enum value Width:Height  Ratio                 Label
	*/

	/** Unspecified. */
	R_ANY      ("*:*",       0.0f,                 R.string.ar_any),

	/** Portrait (3:4). */
	R_3_4      ("3:4",       3.0f/4.0f,            R.string.ar_portrait),

	/** Landscape (4:3). */
	R_4_3      ("4:3",       4.0f/3.0f,            R.string.ar_landscape),

	/** Square (1:1). */
	R_1_1      ("1:1",       1.0f/1.0f,            R.string.ar_square),

	/** Tall (9:16). */
	R_9_16     ("9:16",      9.0f/16.0f,           R.string.ar_tall),

	/** Wide (16:9). */
	R_16_9     ("16:9",      16.0f/9.0f,           R.string.ar_wide),

	/** 2:1, no label. */
	R_2_1      ("2:1",       2.0f/1.0f,            0),

	/** 3:1, no label. */
	R_3_1      ("3:1",       3.0f/1.0f,            0),

	/** 3:2, no label. */
	R_3_2      ("3:2",       3.0f/2.0f,            0),

	/** 2:3, no label. */
	R_2_3      ("2:3",       2.0f/3.0f,            0),

	/** 4:5, no label. */
	R_4_5      ("4:5",       4.0f/5.0f,            0),

	/** 5:4, no label. */
	R_5_4      ("5:4",       5.0f/4.0f,            0),

	;

	private final String ratioText;
	/**
	 * The ratio is width divided by height, for example 16/9 ≈ 1.778. R_ANY uses 0 to mean no
	 * constraint, so 0 is not a real quotient.
	 */
	private final float ratio;
	/**
	 * 0 means no label, and the picker then draws only the ratio text.
	 */
	private final int labelResId;

	AspectRatio(String ratioText, float ratio, int labelResId)
	{
		this.ratioText = ratioText;
		this.ratio = ratio;
		this.labelResId = labelResId;
	}

	/** Returns the label resource ID (0 if none). */
	int getLabelResId()
	{
		return labelResId;
	}

	/** Returns the aspect ratio as text. */
	String getText()
	{
		return ratioText;
	}

	/** Returns the aspect ratio. */
	float getRatio()
	{
		return ratio;
	}

	/** Returns the ratio with width and height switched, or R_ANY where no preset matches. */
	AspectRatio getOpposite()
	{
		// R_1_1 maps to itself, and R_ANY falls to the default case.
		switch(this)
		{
			case R_3_4: return R_4_3;
			case R_4_3: return R_3_4;
			case R_1_1: return R_1_1;
			case R_9_16: return R_16_9;
			case R_16_9: return R_9_16;
			// No 1:2 or 1:3 preset exists, so flipping 2:1 or 3:1 drops the constraint and returns
			// R_ANY.
			case R_2_1: return R_ANY;
			case R_3_1: return R_ANY;
			case R_3_2: return R_2_3;
			case R_2_3: return R_3_2;
			case R_4_5: return R_5_4;
			case R_5_4: return R_4_5;
			default: return R_ANY;
		}
	}
}
