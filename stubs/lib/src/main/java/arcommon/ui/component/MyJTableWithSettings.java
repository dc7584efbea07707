// Stand-in for the maker's arcommon library (not available): a JTable; its settings are not kept.
package arcommon.ui.component;

import javax.swing.JTable;

public class MyJTableWithSettings extends JTable {
	private static final long serialVersionUID = 1L;

	public MyJTableWithSettings(String id) {
		setName(id);
	}
}
