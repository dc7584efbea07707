/*
 * A java.awt.Rectangle measured in coordinate cells rather than pixels, with a contains overload
 * that takes a CoordinatePosition.
 */
package evdedex.model.core;

import java.awt.Dimension;
import java.awt.Rectangle;

public class CoordinateArea extends Rectangle {

	private static final long serialVersionUID = -2920702816076916346L;

	/**
	 * @see Rectangle#Rectangle(int, int, int, int)
	 */
	public CoordinateArea(int x, int y, int width, int height) {

		super(x, y, width, height);
	}

	/**
	 * @see Rectangle#Rectangle(Point, Dimension)
	 */
	public CoordinateArea(CoordinatePosition point, int width, int height) {

		super(point, new Dimension(width, height));
	}

	/**
	 * Uses Rectangle.contains(Point); with x 2 and width 3, columns 2 to 4 match but 5 does not.
	 */
	public boolean contains(CoordinatePosition position) {

		return super.contains(position);
	}
}
