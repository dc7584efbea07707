package evdedex.model.core;

import java.awt.Point;

/**
 * A coordinate position 
 * 
 * @see PixelPosition
 */
public class CoordinatePosition extends Point {

	private static final long serialVersionUID = 265626102219647531L;

	/**
	 * Create a new coordinate position
	 * with given <code>x</code> and <code>y</code> coordinates.
	 * 
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * 
	 * @see Point#Point(int, int)
	 */
	public CoordinatePosition(int x, int y) {

		super(x, y);
	}

	/**
	 * Transform a coordinate position (eg. [0, 0]) to the pixel position for the top left corner(eg. [0, 0]).
	 */
	public PixelPosition toPixelPosition() {

		// For example, [2, 3] becomes {60, 90}, the top-left pixel of that cell.
		return new PixelPosition(x * Constants.PIXELS_PER_COORDINATE, y * Constants.PIXELS_PER_COORDINATE);
	}

	/*
	 * (non-Javadoc)
	 * @see Point#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {

		// Only x and y are compared. Through Point.equals, any other Point with the same x and y
		// is also equal, including a PixelPosition, even though its units differ.
		if (object instanceof CoordinatePosition) {

			CoordinatePosition coordinatePosition = (CoordinatePosition)object;

			return x == coordinatePosition.x && y == coordinatePosition.y;
		}

		return super.equals(object);
	}

	/*
	 * (non-Javadoc)
	 * @see Point#toString()
	 */
	@Override
	public String toString() {

		return "[" + x + ", " + y + "]";
	}
}
