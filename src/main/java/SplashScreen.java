/*
 * Shows one of two images decoded from a single packed resource on a full-screen canvas. Fire
 * drops the image and its bytes and returns to the title screen through showGame(3), which leaves
 * the title screen's advanced flag as it was.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FullCanvas implements Runnable {
	public byte[] imageData;
	public Image currentImage;
	
	public final void run() {}

	protected final void clearBackground(Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipHeight = g.getClipHeight();
		final int clipWidth = g.getClipWidth();
		final int colour = g.getColor();
		g.setColor(0x000000);
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
		g.setColor(colour);
	}
	
	/**
	 * currentImage has to be set by showFirstImage or showSecondImage before the first paint.
	 */
	public final void paint(Graphics g) {
		this.clearBackground(g);
		g.drawImage(this.currentImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case Canvas.FIRE:
			this.currentImage = null;
			this.imageData = null;
			RedmoustacheQuest.getInstance().showGame(3);
			break;
		}
	}
	
	final void showFirstImage() {
		this.loadImageData();
		// The first image covers bytes 7 to 742 and the second covers bytes 743 to 1536, since 743
		// + 794 = 1537, the buffer size.
		this.currentImage = this.createSprite(7, 736);
	}

	final void showSecondImage() {
		this.loadImageData();
		this.currentImage = this.createSprite(743, 794);
	}
	
	final void loadImageData() {
		if (this.imageData == null) {
			try {
				final InputStream is = this.getClass().getResourceAsStream("/25");
				this.imageData = new byte[1537];
				// Any failure, including a stream shorter than 1537 bytes, is swallowed.
				new DataInputStream(is).readFully(this.imageData);
				is.close();
			} catch (Exception e) {}
		}
	}
	
	public final Image createSprite(int offset, int length) {
		return Image.createImage(this.imageData, offset, length);
	}
}
