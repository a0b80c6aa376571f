/*
 * Adds in-place normalization and a signed angle to PointF.
 */
package com.mitador.util;

import android.graphics.PointF;

public class Vector2D extends PointF {
	public static float angleBetween(Vector2D start, Vector2D end)
	{
		// Both arguments are normalized in place; a zero vector gives NaN.
		start.normalize();
		end.normalize();
		return ((float)(Math.atan2(end.y, end.x) - Math.atan2(start.y, start.x)));
	}
	public void normalize()
	{
		float mag = (float) Math.sqrt(x*x+y*y) ;
		x/=mag;
		y/=mag;
	}
}
