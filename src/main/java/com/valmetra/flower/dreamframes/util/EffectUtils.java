package com.valmetra.flower.dreamframes.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class EffectUtils {

	/**
	 * Turns the hue by value, from -255 to 255 for -180 to 180 degrees; 0 leaves colours as they
	 * are. The matrix is the hue rotation of the W3C filter effects, which keeps luminance.
	 */
	public static ColorFilter adjustHue(int value) {
		// For example 170 turns by 120 degrees, taking pure red roughly to green; 255 turns by
		// 180.
		double angle = Math.toRadians(value * 180.0 / 255);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// At 0, cos is 1 and sin is 0, so each row keeps only its 1 on the diagonal; the last row
		// keeps alpha.
		return new ColorMatrixColorFilter(new float[] {
			.213f + cos * .787f - sin * .213f, .715f - cos * .715f - sin * .715f, .072f - cos * .072f + sin * .928f, 0, 0,
			.213f - cos * .213f + sin * .143f, .715f + cos * .285f + sin * .140f, .072f - cos * .072f - sin * .283f, 0, 0,
			.213f - cos * .213f - sin * .787f, .715f - cos * .715f + sin * .715f, .072f + cos * .928f + sin * .072f, 0, 0,
			0, 0, 0, 1, 0 });
	}
}
