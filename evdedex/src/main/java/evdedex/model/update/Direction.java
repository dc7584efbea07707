/*
 * Encodes a step of -1, 0 or +1 on each axis as one code laid out like a numeric keypad, with 5
 * meaning no movement. The code's top row is y = +1 and the bottom row is y = -1. The getters and
 * addDirectionToPixelPosition decode it back to the two speeds.
 */
package evdedex.model.update;

import evdedex.model.core.Constants;
import evdedex.model.core.PixelPosition;

public class Direction {

	/* code:
	 * 1 2 3
	 * 4 5 6
	 * 7 8 9
	 */
	private int directionCode;

	/**
	 * Both arguments are expected in -1..1. For example (1, -1): the y switch gives 8, the x
	 * switch adds 1, so the code is 9, and getXSpeed and getYSpeed return 1 and -1.
	 */
	public Direction(int xDirection, int yDirection) {

		switch (yDirection) {
			case -1:
				directionCode = 8;
				break;
			case 0:
				directionCode = 5;
				break;
			case 1:
				directionCode = 2;
			}
		switch (xDirection) {
			case -1:
				directionCode -= 1;
				break;
			case 0:
				directionCode += 0;
				break;
			case 1:
				directionCode += 1;
		}
	}

	/**
	 * The code is not checked here; a value outside 1..9 throws later when it is decoded.
	 */
	public Direction(int directionCode) {

		this.directionCode = directionCode;
	}

	/**
	 * Moves the position by exactly one coordinate, converted to pixels, in this direction. Code 5
	 * returns an equal position.
	 */
	public PixelPosition addDirectionToPixelPosition(PixelPosition pixelPosition) {

		int xDirection;
		int yDirection;

		switch (directionCode) {
		case 1:
			xDirection = -1;
			yDirection = 1;
			break;
		case 2:
			xDirection = 0;
			yDirection = 1;
			break;
		case 3:
			xDirection = 1;
			yDirection = 1;
			break;
		case 4:
			xDirection = -1;
			yDirection = 0;
			break;
		case 5:
			xDirection = 0;
			yDirection = 0;
			break;
		case 6:
			xDirection = 1;
			yDirection = 0;
			break;
		case 7:
			xDirection = -1;
			yDirection = -1;
			break;
		case 8:
			xDirection = 0;
			yDirection = -1;
			break;
		case 9:
			xDirection = 1;
			yDirection = -1;
			break;
		default:
			throw new RuntimeException("Internal error");
		}

		return new PixelPosition(
			pixelPosition.x + xDirection * Constants.PIXELS_PER_COORDINATE, 
			pixelPosition.y + yDirection * Constants.PIXELS_PER_COORDINATE);
	}

	public int getXSpeed() {
		
		switch (directionCode) {
			case 1:
			case 4:
			case 7:
				return -1;
			case 2:
			case 5:
			case 8:
				return 0;
			case 3:
			case 6:
			case 9:
				return 1;
			default:
				throw new RuntimeException("Internal error");
		}
	}

	public int getYSpeed() {
		
		switch (directionCode) {
			case 1:
			case 2:
			case 3:
				return 1;
			case 4:
			case 5:
			case 6:
				return 0;
			case 7:
			case 8:
			case 9:
				return -1;
			default:
				throw new RuntimeException("Internal error");
		}
	}

	@Override
	public String toString() {
		return "[" + getXSpeed() + ", " + getYSpeed() + "]";
	}
	
}
