/*
 * Shows a full-screen intro picture on black, decoded from one cached resource buffer.
 * showFirstFrame or showSecond loads the buffer if needed and decodes a slice into image, which
 * paint draws at the top-left; FIRE drops both references and calls showGame(3).
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
        extends Canvas
        implements Runnable {
    /**
     * Holds the whole resource; both image slices are cut from it.
     */
    public byte[] imageData;
    public Image image;

    public IntroScreen() {
        setFullScreenMode(true);
    }

    public final void run() {
    }

    /**
     * Saves and restores the current color so only the clip area turns black.
     */
    protected final void clearBackground(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();

        int height = g.getClipHeight();
        int width = g.getClipWidth();

        int color = g.getColor();

        g.setColor(0, 0, 0);

        g.fillRect(x, y, width, height);

        g.setColor(color);
    }

    public final void paint(Graphics g) {
        clearBackground(g);

        g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }


    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                // Cleared before switching so the cached bytes and image can be freed.
                this.image = null;
                this.imageData = null;
                RedmoustacheQuest.getInstance().showGame(3);
                break;
            default:
                break;
        }
    }


    final void showFirstFrame() {
        loadData();
        // Runs from byte 7 to 750, where the second slice begins.
        this.image = createSubImage(7, 743);
    }

    final void showSecond() {
        loadData();
        // 750 plus 799 is 1549, so this slice ends at the buffer's last byte.
        this.image = createSubImage(750, 799);
    }

    final void loadData() {
        // The resource is read again only after FIRE has cleared the buffer.
        if (this.imageData == null) {
            try {
                InputStream idStream = getClass().getResourceAsStream("/25");
                this.imageData = new byte[1549];
                new DataInputStream(idStream).readFully(this.imageData);
                idStream.close();
            } catch (Exception e) {
            }
        }
    }


    public final Image createSubImage(int offset, int size) {
        return Image.createImage(this.imageData, offset, size);
    }
}
