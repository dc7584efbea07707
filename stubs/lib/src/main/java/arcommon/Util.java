// Stand-in for the maker's arcommon library (not available).
package arcommon;

public class Util {

	/** Prints the message with the file and line of the caller. */
	public static void printMessageWithSourceLine(Object message) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		System.out.println(caller.getFileName() + ":" + caller.getLineNumber() + ": " + message);
	}
}
