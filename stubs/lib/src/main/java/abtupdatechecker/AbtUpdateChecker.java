// Stand-in for the maker's update checker (not available): no update service exists, so nothing is checked.
package abtupdatechecker;

public class AbtUpdateChecker {

	public static void checkForUpdatesInGUIApplicationInTheBackground() {
		System.out.println("Update check: no update service is available");
	}
}
