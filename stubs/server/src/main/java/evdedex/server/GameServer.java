/*
 * Stand-in for the game server of Sim Plan, which is not part of this project.
 * It does not simulate: it serves the planet to each client, relays the clicks to all clients
 * in one order and sends the rounds at the speed set (the protocol in shared/PROJECT.md).
 */
package evdedex.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import arcommon.FileUtil;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.toplevel.VisibleObject;

public class GameServer {
	/** Milliseconds between two ticks; each tick sends as many rounds as the speed says */
	private static final int TICK_MILLIS = 50;

	private final String[] planetLines;
	private final int nextId;
	private final List<PrintWriter> clients = new ArrayList<PrintWriter>();
	/** Everything sent so far, so that a client that logs on later comes to the same game */
	private final List<String> history = new ArrayList<String>();
	private volatile int speed;

	public GameServer(Planet planet) {
		planetLines = planet.toSaveString().split("\n");
		nextId = VisibleObject.nextId;
	}

	public static void main(String[] args) throws IOException {
		Planet planet;
		if (FileUtil.exists(Constants.SAVED_GAME_FILE_NAME)) {
			planet = new Planet();
			planet.loadFromFile(Constants.SAVED_GAME_FILE_NAME);
			System.out.println("Resumed " + Constants.SAVED_GAME_FILE_NAME);
		} else {
			planet = new Planet(30, 80, 2);
			planet.createStartUpObjects(new CoordinatePosition(10, 5), 0);
			planet.createStartUpObjects(new CoordinatePosition(10, 70), 1);
			System.out.println("New game");
		}
		new GameServer(planet).run(new ServerSocket(Constants.PORT_NUMBER, 50, InetAddress.getLoopbackAddress()));
	}

	public void run(ServerSocket serverSocket) throws IOException {
		System.out.println("Listening on port " + serverSocket.getLocalPort());
		Thread ticker = new Thread(this::tick, "Ticker");
		ticker.setDaemon(true);
		ticker.start();
		while (true) {
			Socket socket = serverSocket.accept();
			new Thread(() -> serve(socket), "Client " + socket.getPort()).start();
		}
	}

	private void tick() {
		while (true) {
			try {
				Thread.sleep(TICK_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			int rounds;
			synchronized (this) {
				// the game waits while nobody plays
				rounds = clients.isEmpty() ? 0 : speed;
			}
			for (int i = 1; i <= rounds; i++) {
				send(i < rounds ? Constants.PERFORM_ONE_ROUND_NO_GUI_UPDATE : Constants.PERFORM_ONE_ROUND);
			}
		}
	}

	private synchronized void send(String... lines) {
		for (String line : lines) {
			history.add(line);
			for (PrintWriter client : clients) {
				client.println(line);
			}
		}
		for (PrintWriter client : clients) {
			client.flush();
		}
	}

	private void serve(Socket socket) {
		PrintWriter out = null;
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8);
			synchronized (this) {
				out.println(planetLines.length);
				for (String line : planetLines) {
					out.println(line);
				}
				out.println(nextId);
				for (String line : history) {
					out.println(line);
				}
				out.flush();
				clients.add(out);
			}
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.equals(Constants.SET_SPEED)) {
					speed = Integer.parseInt(in.readLine().trim());
				} else if (line.equals(Constants.CLICK_OBJECT)) {
					send(Constants.CLICK_OBJECT, in.readLine(), in.readLine());
				} else {
					System.out.println("Unknown command: " + line);
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			synchronized (this) {
				clients.remove(out);
			}
		}
	}
}
