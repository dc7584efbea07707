package evdedex.server;

import static evdedex.server.ClientHarness.onEdt;
import static evdedex.server.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evdedex.client.gui.EvdeDexMain;
import evdedex.model.core.Constants;
import evdedex.model.core.CoordinatePosition;
import evdedex.model.core.Planet;
import evdedex.model.vehicle.Vehicle;

/** Log on, run the game, click through the server, save and resume. */
class LogonAndPlayTest {
	private final ClientHarness harness = new ClientHarness();

	@BeforeEach
	void newGame() throws Exception {
		ClientHarness.newUser();
	}

	@AfterEach
	void close() throws Exception {
		harness.close();
	}

	@Test
	void logsOnAndShowsThePlanetWithOneColourPerPlayer() throws Exception {
		harness.startServer();
		EvdeDexMain main = harness.openClient();
		JComboBox<?> colours = (JComboBox<?>) ClientHarness.field(main, "playerColorMyJComboBox");
		assertEquals(2, (int) onEdt(() -> colours.getItemCount()));
		assertEquals(30, (int) onEdt(() -> harness.planet().getCoordinateXSize()));
		assertEquals(80, (int) onEdt(() -> harness.planet().getCoordinateYSize()));
	}

	@Test
	void withStepOnRoundsArriveAndAStartTruckReachesItsTarget() throws Exception {
		harness.startServer();
		harness.openClient();
		Vehicle truck = onEdt(() -> harness.planet().getAllVehicles(0).get(0));
		CoordinatePosition target = onEdt(() -> truck.getMoveTarget().toCoordinatePosition());
		waitUntil(() -> truck.getMoveTarget() == null && truck.getPosition().toCoordinatePosition().equals(target));
	}

	@Test
	void aRightClickGoesThroughTheServerAndMovesTheTruck() throws Exception {
		harness.startServer();
		harness.openClient();
		Vehicle truck = onEdt(() -> harness.planet().getAllVehicles(0).get(0));
		waitUntil(() -> truck.getMoveTarget() == null);
		CoordinatePosition from = onEdt(() -> truck.getPosition().toCoordinatePosition());
		harness.clickCell(from.x, from.y, MouseEvent.BUTTON1);
		harness.clickCell(from.x + 3, from.y + 4, MouseEvent.BUTTON3);
		waitUntil(() -> truck.getPosition().toCoordinatePosition().equals(new CoordinatePosition(from.x + 3, from.y + 4)));
	}

	@Test
	void saveWritesTheGameAndTheNextServerResumesIt() throws Exception {
		harness.startServer();
		harness.openClient();
		harness.click("Save");
		assertTrue(new File(Constants.SAVED_GAME_FILE_NAME).exists());
		Planet saved = new Planet();
		saved.loadFromFile(Constants.SAVED_GAME_FILE_NAME);
		harness.close();

		harness.startServer();
		harness.openClient();
		waitUntil(() -> harness.planet() != null);
		// the served planet is the saved one, with the same units under the same ids
		assertEquals(saved.getUnits().size(), (int) onEdt(() -> harness.planet().getUnits().size()));
		assertTrue(onEdt(() -> harness.planet().getUnits().containsAll(saved.getUnits())));
	}

	@Test
	void withoutServerLogonFailsAndTheProgramEnds() throws Exception {
		EvdeDexMain.main(new String[0]);
		ClientHarness.answerDialog("Logon failed", "OK");
		waitUntil(() -> ClientHarness.window(w -> w instanceof EvdeDexMain) == null);
		assertFalse(onEdt(() -> ClientHarness.window(w -> w.isShowing()) != null));
	}
}
