// Stand-in for the maker's arcommon library (not available).
package arcommon.net;

public class LineConnectionDisconnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public LineConnectionDisconnectException(Throwable cause) {
		super(cause);
	}

	public LineConnectionDisconnectException(String message) {
		super(message);
	}
}
