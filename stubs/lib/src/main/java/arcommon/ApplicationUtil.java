// Stand-in for the maker's arcommon library (not available).
package arcommon;

import java.io.File;

import arcommon.persistens.SettingsUtil;

public class ApplicationUtil {

	/** The folder of the settings and saved files, the same for every program of the project. */
	public static final String USER_DATA_PATH = System.getProperty("user.home") + File.separator + ".sim-plan" + File.separator;

	public static void initGuiApplication(String name, String version, int build, Class<?> settingsClass) {
		System.out.println(name + " " + version + " (Build: " + build + ")");
		SettingsUtil.settingsClass = settingsClass;
	}
}
