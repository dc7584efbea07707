/*
 * Runs the installer into a temporary folder, then checks that the client jar and images were
 * unpacked there and that the client was started as a child process, which is ended at the close.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallationMainTest {

	@Test
	void installsTheClientAndLaunchesIt(@TempDir Path folder) throws Exception {
		InstallationMain.main(new String[] { folder.toString() });

		// Polls every 100 ms, for up to 30 seconds, until any child process exists.
		long end = System.currentTimeMillis() + 30000;
		while (ProcessHandle.current().descendants().count() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		try {
			assertTrue(ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("sim-plan-client-4.0.4.jar")));
			assertTrue(new File(folder.toFile(), "Jars/sim-plan-client-4.0.4.jar").isFile());
			assertTrue(new File(folder.toFile(), "Images/Vehicles/Tiny tank.gif").isFile());
			assertTrue(new File(folder.toFile(), "Images/Buildings/Main spaceship.gif").isFile());
		} finally {
			// Ends each child process and waits for it, so that none is left running after the
			// test.
			ProcessHandle.current().descendants().forEach(p -> {
				p.destroy();
				p.onExit().join();
			});
		}
	}
}
