// Stand-in for the maker's arcommon library (not available).
package arcommon.ui.other;

import javax.swing.JOptionPane;

public class GUIUtil {

	public enum YesNoDialogAnswer {
		YES, NO, CANCEL
	}

	public static void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static YesNoDialogAnswer showYesNoCancelDialog(String message) {
		switch (JOptionPane.showConfirmDialog(null, message, "Question", JOptionPane.YES_NO_CANCEL_OPTION)) {
		case JOptionPane.YES_OPTION:
			return YesNoDialogAnswer.YES;
		case JOptionPane.NO_OPTION:
			return YesNoDialogAnswer.NO;
		default:
			return YesNoDialogAnswer.CANCEL;
		}
	}
}
