// Stand-in for the maker's arcommon library (not available): the base of a program's settings.
package arcommon.persistens;

import java.io.Serializable;

public abstract class AbstractSettingWithFrameDialogAndTableSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void dispose();

	public static void setValidTableSettingsIds(String[] ids) {
		// table settings are not kept by this stand-in
	}
}
