// Stand-in for the maker's arcommon library (not available): one settings object, kept as XML in USER_DATA_PATH.
package arcommon.persistens;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;
import arcommon.ReflectionUtil;

public class SettingsUtil {
	/** Set by ApplicationUtil.initGuiApplication */
	public static Class<?> settingsClass;
	private static Object settings;
	private static String savedXml;

	private static String fileName() {
		return ApplicationUtil.USER_DATA_PATH + "Settings.xml";
	}

	public static synchronized Object load() {
		if (settings == null) {
			if (FileUtil.exists(fileName())) {
				settings = SerializableUtil.loadObjectFromFileAsXml(fileName());
				savedXml = SerializableUtil.XSTREAM.toXML(settings);
			} else {
				settings = ReflectionUtil.createInstanceDefaultConstructor(settingsClass);
			}
		}
		return settings;
	}

	public static synchronized void saveUsingTempFileIfChanged() {
		String xml = SerializableUtil.XSTREAM.toXML(load());
		if (!xml.equals(savedXml)) {
			SerializableUtil.saveObjectToFileAsXML(fileName(), settings);
			savedXml = xml;
		}
	}
}
