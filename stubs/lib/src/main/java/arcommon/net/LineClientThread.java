// Stand-in for the maker's arcommon library (not available): the client end of a protocol of text lines over TCP.
package arcommon.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class LineClientThread extends Thread {
	private Socket socket;
	private BufferedReader reader;
	private PrintWriter writer;

	public void logon(String host, int port, boolean unused) throws LineConnectionDisconnectException {
		try {
			socket = new Socket(host, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new LineConnectionDisconnectException(e);
		}
	}

	public String readLine() throws LineConnectionDisconnectException {
		String line;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			throw new LineConnectionDisconnectException(e);
		}
		if (line == null) {
			throw new LineConnectionDisconnectException("End of stream");
		}
		return line;
	}

	public int readNumber() throws LineConnectionDisconnectException {
		return Integer.parseInt(readLine().trim());
	}

	/** Does nothing when not connected. */
	public synchronized void sendLine(String line) {
		if (writer != null) {
			writer.println(line);
		}
	}

	public void sendNumber(int number) {
		sendLine(Integer.toString(number));
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads lines into onReadLine until the end of the stream. */
	@Override
	public void run() {
		try {
			while (true) {
				onReadLine(readLine());
			}
		} catch (LineConnectionDisconnectException e) {
			onDisconnect();
		}
	}

	protected abstract void onDisconnect();

	protected abstract void onReadLine(String line) throws LineConnectionDisconnectException;
}
