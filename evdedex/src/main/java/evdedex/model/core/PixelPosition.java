package evdedex.model.core;

import java.awt.Point;

/**
 * A pixel position(eg. [0, 0])
 * 
 * @see CoordinatePosition
 */
public class PixelPosition extends Point {

	private static final long serialVersionUID = 1238576256071357082L;

	/**
	 * Constructor
	 * 
	 * @param pixelPosition the pixel position to use as reference
	 */
	public PixelPosition(PixelPosition pixelPosition) {

		super(pixelPosition.x, pixelPosition.y);
	}

	/**
	 * Constructor
	 * 
	 * @param x the x pixel position
	 * @param y the y pixel position
	 */
	public PixelPosition(int x, int y) {

		super(x, y);
	}

	/**
	 * Transform a pixel position to the corresponding coordinate position
	 * 
	 * @return the coordinate position
	 */
	public CoordinatePosition toCoordinatePosition() {

		// Integer division truncates toward zero. {59, 90} gives [1, 3], and {-1, 0} gives [0, 0]
		// rather than [-1, 0].
		return new CoordinatePosition(x / Constants.PIXELS_PER_COORDINATE, y / Constants.PIXELS_PER_COORDINATE);
	}

	/**
	 * Get the coordinate distance between this position and another
	 */
	public int coordinateDistanceTo(PixelPosition destinationPosition) {

		CoordinatePosition destinationCoordinatePosition = destinationPosition.toCoordinatePosition();

		CoordinatePosition myCoordinatePosition = toCoordinatePosition();

		// The Euclidean distance between the truncated coordinates, cast down. For example, [0, 0]
		// to [1, 1] is 1.41, which gives 1.
		return (int)myCoordinatePosition.distance(destinationCoordinatePosition);
	}

	/**
	 * True only when both x and y lie exactly on a coordinate boundary: {60, 30} qualifies, {61,
	 * 30} does not.
	 */
	public boolean inOnCoordinate() {

		return (x % Constants.PIXELS_PER_COORDINATE) == 0 && (y % Constants.PIXELS_PER_COORDINATE) == 0;
	}

	/*
	 * (non-Javadoc)
	 * @see Point#toString()
	 */
	@Override
	public String toString() {

		String result = "{" + x + ", " + y + "}";

		CoordinatePosition coordinatePosition = toCoordinatePosition();

		result += " <=> " + coordinatePosition + ")";

		return result;
	}
}
