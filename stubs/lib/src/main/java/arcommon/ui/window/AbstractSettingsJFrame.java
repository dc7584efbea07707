// Stand-in for the maker's arcommon library (not available): a frame that is its own window listener.
package arcommon.ui.window;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public abstract class AbstractSettingsJFrame extends JFrame implements WindowListener {
	private static final long serialVersionUID = 1L;

	public AbstractSettingsJFrame() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
	}

	/** Opens at the preferred size. */
	@Override
	public void setVisible(boolean visible) {
		if (visible && !isVisible()) {
			setSize(getPreferredSize());
		}
		super.setVisible(visible);
	}

	@Override
	public void windowClosing(WindowEvent event) {
		dispose();
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}
}
