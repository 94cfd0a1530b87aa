/*
 * Runs the title menu on a full-screen canvas whose thread repaints every 50 ms. For the first 30
 * frames it draws the intro image. After that it starts music once, if sound is on, and draws the
 * background with a 7-pixel strip of the overlay picked by the menu state, which runs from 1 to 6.
 * Left and right move the state and fire acts on it. States 1 and 2 start a slide that widens a
 * coloured band and then hand over to a menu screen, while the other states switch screens, toggle
 * and store the sound setting, or exit. Each hand-over stops the thread and drops the images, and
 * returnToTitle or resetGame reloads them and starts the thread again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
	private Thread thread = null;
	private MusicPlayer music;
	/**
	 * Both tables are indexed by state, so index 0 is never read. For state 4 the strip is clipped
	 * at x 63 and the overlay is drawn at y 197 - 28 = 169, which shows overlay rows 28 to 34.
	 */
	int[] yOffsets = new int[]{0, 0, 7, 14, 28, 35, 42};
	int[] xOffsets = new int[]{0, 49, 47, 33, 63, 60, 67};
	public byte[] data;
	int state;
	int slideOffset;
	private boolean sliding = false;
	/**
	 * The loop tests this after each frame, so setting it ends the thread after the current frame.
	 */
	boolean stopRequested = true;
	/**
	 * Set by returnToTitle. When it is true, fire on state 2 opens the cached menu instead of
	 * sliding.
	 */
	boolean advanced = false;
	boolean soundOn = true;
	public Image background;
	public Image overlay;
	private Image splash;
	/**
	 * Stored form of soundOn: 0 means on and 1 means off.
	 */
	int soundSetting;
	boolean intro = true;
	int introTimer = 0;
	boolean firstRun = true;
	boolean fromRestart = false;
	
	public GameScreen() {
		try { this.splash = Image.createImage("/13"); }
		catch (IOException e) { System.out.println("File not found"); }
		this.state = 1;
		this.slideOffset = 0;
		this.soundSetting = 0;
		
		// With no stored record the setting stays 0, so sound starts on.
		this.loadSoundSetting();
		if (this.soundSetting == 0) this.soundOn = true;
		else this.soundOn = false;
		this.loadImages();
	}
	
	public final void startThread() {
		this.thread = new Thread(this);
		// This must be cleared before start, or run would leave its loop after the first frame.
		this.stopRequested = false;
		this.thread.start();
	}

	public final void run() {
		while(true) {
			try {
				// Intro image is shown for 30 frames before the music starts
				if (this.introTimer < 30) {
					this.introTimer++;
				} else {
					this.intro = false;
					// firstRun limits this to one start per GameScreen. Later music comes only
					// from the sound toggle in selectOption.
					if (this.soundOn && this.firstRun) {
						this.music = new MusicPlayer();
						this.music.startTrack(0);
					}
					this.firstRun = false;
				}
				this.repaint();
				Thread.sleep(50L);
				// The band grows 4 px per frame from 0. It reaches 176 after 44 frames, and the
				// next frame completes the slide.
				if (this.sliding) {
					if (this.slideOffset < 176) {
						this.slideOffset += 4;
					} else {
						this.sliding = false;
						this.onSlideComplete();
						this.stopThread();
					}
				}
				if (this.stopRequested) break;
			} catch (InterruptedException e) {}
		}
		this.thread = null;
	}
	
	public final void stopThread() {
		this.stopRequested = true;
		this.thread = null;
	}
	
	/**
	 * Fills only the current clip with black and restores the caller's colour.
	 */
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
	
	public final void paint(Graphics g) {
		this.clearBackground(g);
		if (!this.intro) {
			if (this.background != null && this.overlay != null) {
				g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				// State 3 is the sound toggle, and its strip depends on soundOn: overlay rows 14
				// to 20 when on, rows 21 to 27 when off.
				if (this.state != 3) {
					g.setClip(this.xOffsets[this.state], 197, 83, 7);
					g.drawImage(this.overlay, this.xOffsets[this.state], 197 - this.yOffsets[this.state], Graphics.TOP | Graphics.LEFT);
				} else {
					if (this.soundOn) {
						g.setClip(57, 197, 79, 7);
						g.drawImage(this.overlay, 57, 183, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setClip(52, 197, 79, 7);
						g.drawImage(this.overlay, 52, 176, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			if (this.sliding) {
				// This clip replaces the strip clip, so the band and the centred image appear only
				// within the width slid so far.
				g.setClip(0, 0, this.slideOffset, 208);
				g.setColor(0x140028);
				g.fillRect(0, 0, this.slideOffset, 208);
				// Each frame during a slide replaces splash with the image from "/72".
				try { this.splash = Image.createImage("/72"); }
				catch (IOException e) { System.out.println("File not found"); }
				if (this.splash != null) {
					g.drawImage(this.splash, 56, 101, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (this.intro && (this.introTimer < 30) && this.splash != null) {
			g.drawImage(this.splash, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	final void releaseMusic() {
		if (this.music != null) {
			this.music.stopTrack();
			this.music = null;
		}
	}
	
	/**
	 * The branches are separate ifs. Their conditions exclude one another, so one call acts on at
	 * most one state.
	 */
	final void selectOption() {
		if (this.state == 1 && !this.sliding && !this.intro) {
			this.releaseMusic();
			this.sliding = true;
			this.slideOffset = 0;
		}
		if (this.state == 2 && !this.advanced && !this.sliding && !this.intro) {
			this.releaseMusic();
			this.sliding = true;
			this.slideOffset = 0;
		}
		if (this.state == 2 && this.advanced && !this.intro) {
			this.releaseMusic();
			// The thread stops and the images are dropped before the menu takes the display.
			this.stopThread();
			this.releaseResources();
			RedmoustacheQuest.getInstance().showMenuCached(this.soundOn);
		}
		if (this.state == 3 && !this.intro) {
			if (this.soundOn) {
				if (this.music != null) {
					this.music.stopTrack();
					this.music = null;
				}
				this.soundOn = false;
				this.soundSetting = 1;
				this.saveSoundSetting();
			} else {
				this.soundOn = true;
				this.soundSetting = 0;
				this.saveSoundSetting();
				this.music = new MusicPlayer();
				this.music.startTrack(0);
			}
		}
		if (this.state == 4 && !this.intro) {
			this.stopThread();
			this.releaseResources();
			RedmoustacheQuest.getInstance().showSplash();
		}
		if (this.state == 5 && !this.intro) {
			this.stopThread();
			this.releaseResources();
			RedmoustacheQuest.getInstance().showSecondSplash();
		}
		if (this.state == 6 && !this.intro) {
			this.stopThread();
			this.releaseResources();
			RedmoustacheQuest.getInstance().exit();
		}
	}

	/**
	 * Right moves only from states 1 to 5 and left only from states 2 to 6, so state stays within
	 * 1 to 6. Neither works during a slide or the intro.
	 */
	protected final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case Canvas.FIRE:
				this.selectOption();
				break;
			case Canvas.RIGHT:
				if ((this.state == 1 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5) && !this.sliding && !this.intro) {
					this.state++;
				}
				break;
			case Canvas.LEFT:
				if ((this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 6) && !this.sliding && !this.intro) {
					this.state--;
				}
		}
	}
	
	protected final void keyReleased(int keyCode) {
    }
	
	/**
	 * State 1 goes to showMenu. State 2 without advanced goes to showMenuAlt if resetGame set
	 * fromRestart, and to restartMenu otherwise.
	 */
	private final void onSlideComplete() {
		if (this.state == 1) {
			this.sliding = false;
			this.stopThread();
			this.releaseResources();
			RedmoustacheQuest.getInstance().showMenu(this.soundOn);
		}
		if (this.state == 2 && !this.advanced) {
			this.stopThread();
			this.sliding = false;
			this.releaseResources();
			if (this.fromRestart) RedmoustacheQuest.getInstance().showMenuAlt(this.soundOn);
			else RedmoustacheQuest.getInstance().restartMenu(this.soundOn);
		}
	}
	
	// Record 1 holds the sound setting: 0 = on, 1 = off
	private final void loadSoundSetting() {
		try {
			final RecordStore records = RecordStore.openRecordStore("T_Adventure_Music", true);
			// A next record ID of 1 means nothing has been saved yet, so the setting is left
			// unchanged. Any exception is swallowed, which also keeps the current value.
			if (records.getNextRecordID() != 1) {
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
				this.soundSetting = dis.readInt();
				dis.close();
				records.closeRecordStore();
			} else {
				records.closeRecordStore();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The int is written as 4 bytes. An empty store gets it as a new record, which takes ID 1, and
	 * otherwise record 1 is overwritten.
	 */
	public final void saveSoundSetting() {
		try {
			final RecordStore records = RecordStore.openRecordStore("T_Adventure_Music", true);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.soundSetting);
			dos.close();
			final byte[] data = baos.toByteArray();
			if (records.getNextRecordID() == 1) {
				records.addRecord(data, 0, data.length);
			} else {
				records.setRecord(1, data, 0, data.length);
			}
			records.closeRecordStore();
		} catch (Exception e) {}
	}
	
	/**
	 * Dropping data makes the next loadImages read the resource again.
	 */
	private final void releaseResources() {
		this.background = null;
		this.overlay = null;
		this.splash = null;
		this.data = null;
		this.thread = null;
		System.gc();
	}
	
	/**
	 * Type 1 selects state 2. Every type except 3 sets advanced, so a later fire on state 2 goes
	 * to the cached menu. Type 3 leaves advanced as it was.
	 */
	public final void returnToTitle(int type) {
		this.sliding = false;
		this.repaint();
		this.loadImages();
		if (type == 1) this.state = 2;
		if (type != 3) this.advanced = true;
		this.sliding = false;
		this.startThread();
	}

	/**
	 * Sets fromRestart, so a slide completed from state 2 later opens showMenuAlt.
	 */
	public final void resetGame() {
		this.loadImages();
		this.advanced = false;
		this.fromRestart = true;
		this.sliding = false;
		this.state = 1;
		this.startThread();
	}
	
	/**
	 * Decodes an image from a slice of data, so loadImages must have filled data first.
	 */
	public final Image createSprite(int offset, int length) {
		return Image.createImage(this.data, offset, length);
	}
	
	// Both menu images are packed into a single resource file
	public final void loadImages() {
		// The buffer is read only once and kept until releaseResources. A short stream makes
		// readFully throw, and the catch prints a message.
		if (this.data == null) {
			try {
				final InputStream is = this.getClass().getResourceAsStream("/24");
				this.data = new byte[7299];
				new DataInputStream(is).readFully(this.data);
				is.close();
			} catch (Exception e) { System.out.println("File not found"); }
		}
		// The background covers bytes 7 to 6393 and the overlay covers bytes 6394 to 7298, since
		// 6394 + 905 = 7299, so bytes 0 to 6 are never decoded.
		this.background = this.createSprite(7, 6387);
		this.overlay = this.createSprite(6394, 905);
	}
}
