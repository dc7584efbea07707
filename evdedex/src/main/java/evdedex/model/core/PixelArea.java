/*
 * A java.awt.Rectangle in pixels that can report which coordinate cells it touches, with
 * Constants.PIXELS_PER_COORDINATE as the cell size.
 */
package evdedex.model.core;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

/**
 * A pixel area
 * 
 */
public class PixelArea extends Rectangle {

	private static final long serialVersionUID = -5809707397219732969L;

	/**
	 * @see Rectangle#Rectangle(int, int, int, int)
	 */
	public PixelArea(int x, int y, int width, int height) {

		super(x, y, width, height);
	}

	/**
	 * @see Rectangle#Rectangle(Point, Dimension)
	 */
	public PixelArea(PixelPosition point, int width, int height) {

		super(point, new Dimension(width, height));
	}

	public boolean contains(PixelPosition position) {

		return super.contains(position);
	}

	/**
	 * Transform a pixel area to a set of coordinate positions(eg. [0, 0]).
	 */
	public Set<CoordinatePosition> toCoordinates() {

		Set<CoordinatePosition> result = new HashSet<>();

		// Steps in cell-sized strides and samples the area's first pixel, then each stride end
		// minus one, clamped to the last pixel inside. For x 10 and width 50 it samples 10, 39 and
		// 59, giving columns 0, 1 and 1, so the set holds columns 0 and 1. A zero width still
		// yields the origin's column.
		for (int x2 = x; x2 < x + width + Constants.PIXELS_PER_COORDINATE; x2 += Constants.PIXELS_PER_COORDINATE) {

			int x3 = x2 == x ? x2 : Math.min(x2 - 1, x + width - 1);

			for (int y2 = y; y2 < y + height + Constants.PIXELS_PER_COORDINATE; y2 += Constants.PIXELS_PER_COORDINATE) {

				int y3 = y2 == y ? y2 : Math.min(y2 - 1, y + height - 1);

				result.add(new CoordinatePosition(x3 / Constants.PIXELS_PER_COORDINATE, y3 / Constants.PIXELS_PER_COORDINATE));
			}
		}

		return result;
	}
}
