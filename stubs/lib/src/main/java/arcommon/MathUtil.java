// Stand-in for the maker's arcommon library (not available).
package arcommon;

import java.util.Random;

public class MathUtil {
	private static final Random RANDOM = new Random();

	/** @return a number in [0, n) */
	public static int randomNumber(int n) {
		return RANDOM.nextInt(n);
	}

	public static int signum(int value) {
		return Integer.signum(value);
	}
}
