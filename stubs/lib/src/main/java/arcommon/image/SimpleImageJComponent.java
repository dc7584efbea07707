// Stand-in for the maker's arcommon library (not available): an image read from a file.
package arcommon.image;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class SimpleImageJComponent extends JComponent {
	private static final long serialVersionUID = 1L;
	private final BufferedImage bufferedImage;

	public SimpleImageJComponent(String path) {
		try {
			bufferedImage = ImageIO.read(new File(path));
		} catch (IOException e) {
			throw new RuntimeException(path, e);
		}
	}

	public int getBufferedImageWidth() {
		return bufferedImage.getWidth();
	}

	public int getBufferedImageHeight() {
		return bufferedImage.getHeight();
	}

	public void paintAt(Graphics g, int x, int y, int width, int height) {
		g.drawImage(bufferedImage, x, y, width, height, null);
	}

	@Override
	protected void paintComponent(Graphics g) {
		paintAt(g, 0, 0, getWidth(), getHeight());
	}
}
