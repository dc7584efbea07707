/*
 * Client side of a line-based protocol. logon connects, reads a planet snapshot and an id counter,
 * and only then starts the reader thread. onReadLine handles the server's round-step and
 * click-relay commands, and it moves all planet changes onto the Swing event thread. sendClick and
 * sendSetSpeed write commands to the server.
 */
package evdedex.client.protocol;

import arcommon.StringUtil;
import arcommon.net.LineClientThread;
import arcommon.net.LineConnectionDisconnectException;

import javax.swing.SwingUtilities;

import evdedex.client.gui.EvdeDexMain;
import evdedex.model.core.Constants;
import evdedex.model.core.Planet;
import evdedex.model.toplevel.VisibleObject;
import evdedex.model.ui.ClickObject;

public class ClientProtocolThread extends LineClientThread {
	private EvdeDexMain evdeDexMain;
	private Planet planet;

	public ClientProtocolThread(EvdeDexMain evdeDexMain) {
		this.evdeDexMain = evdeDexMain;
	}

	/**
	 * Führt eine Benutzeranmeldung aus
	 * @param host URL des Servers, indem angemeldet werden soll
	 */
	public Planet logon(String host) {
		try {
			this.logon(host, Constants.PORT_NUMBER, false);
			// The snapshot arrives as a line count followed by that many lines, which are joined
			// with '\n' before parsing.
			int linesCount = this.readNumber();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < linesCount; i++) {
				sb.append(this.readLine());
				sb.append('\n');
			}
			this.planet = new Planet();
			this.planet.loadFromString(sb.toString());
			// The static id counter is taken from the server right after the snapshot.
			VisibleObject.nextId = this.readNumber();
			// The thread starts only after the planet is built, so onReadLine never sees a null
			// planet.
			this.start();
			return this.planet;
		} catch (LineConnectionDisconnectException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sendet Klickdaten an den Server
	 * @param visibleObject Objekt, das geändert werden soll
	 * @param clickObject Änderung, die gemacht werden soll
	 */
	public void sendClick(VisibleObject visibleObject, ClickObject clickObject) {
		// The message is sent as the command, then the object id, then the serialized click. The
		// CLICK_OBJECT branch of onReadLine reads the same order.
		this.sendLine(Constants.CLICK_OBJECT);
		this.sendNumber(visibleObject.getId());
		this.sendLine(clickObject.toLoadString());
	}

	/**
	 * Setzt die Geschwindigkeit des Spielablaufs
	 * @param number Geschwindigkeit
	 */
	public void sendSetSpeed(int number) {
		this.sendLine(Constants.SET_SPEED);
		this.sendNumber(number);
	}

	protected void onDisconnect() {

	}

	protected void onReadLine(String str) throws LineConnectionDisconnectException {
		if (str.equals(Constants.PERFORM_ONE_ROUND) || str.equals(Constants.PERFORM_ONE_ROUND_NO_GUI_UPDATE)) {
			// Both commands advance one round, but only PERFORM_ONE_ROUND refreshes the GUI.
			final boolean update = str.equals(Constants.PERFORM_ONE_ROUND);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						ClientProtocolThread.this.planet.performOneRound();
						if (update) ClientProtocolThread.this.evdeDexMain.update();
					} catch (Exception e) {
						evdeDexMain.stopStep();
						throw new RuntimeException(e);
					}
				}
			});
		} else if (str.equals(Constants.CLICK_OBJECT)) {
			// Both follow-up lines are read here on the reader thread, so they are not taken for
			// commands.
			final int id = StringUtil.stringToInt(this.readLine());
			final String clickString = this.readLine();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ClickObject clickObject = new ClickObject();
					clickObject.loadFromString(clickString, planet);
					// An id with no matching object is ignored.
					VisibleObject visibleObject = planet.getVisibleObjectWithIdNullAllowed(id);
					if (visibleObject != null) visibleObject.clickOn(clickObject);
				}
			});
		} else throw new RuntimeException("Internal error: Unknown command: "+str);
	}

}
