// Stand-in for the maker's arcommon library (not available).
package arcommon.ui.component;

import javax.swing.JComboBox;

public class MyJComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public MyJComboBox() {
	}

	public MyJComboBox(String[] items) {
		super(items);
	}

	public String getSelectedString() {
		return (String) getSelectedItem();
	}
}
