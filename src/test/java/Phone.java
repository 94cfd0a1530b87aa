import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts RedmoustacheQuest in MicroEmulator's headless host inside the test JVM and
 * presses keys on the phone the way its keypad does, through the emulator's display.
 */
final class Phone {
	final RedmoustacheQuest midlet;

	Phone() {
		System.setProperty("java.awt.headless", "true");
		RedmoustacheQuest.instance = null;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "RedmoustacheQuest"});
		this.midlet = RedmoustacheQuest.getInstance();
		if (this.midlet == null) throw new IllegalStateException("the MIDlet did not start");
	}

	Displayable current() {
		return display().getCurrent();
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, Canvas.LEFT, ...). */
	void press(int gameAction) {
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Presses and releases a key by its key code ('*', '1', -6 for the left soft key). */
	void key(int keyCode) {
		final DisplayAccess display = display();
		display.keyPressed(keyCode);
		pause(150);
		display.keyReleased(keyCode);
		pause(150);
	}

	/** Presses a key and keeps it down; the next key's release, or release(), lets it go. */
	void hold(int keyCode) {
		display().keyPressed(keyCode);
		pause(150);
	}

	void holdAction(int gameAction) {
		hold(((Canvas) current()).getKeyCode(gameAction));
	}

	void release() {
		display().keyReleased(((Canvas) current()).getKeyCode(Canvas.FIRE));
	}

	static void await(String what, long millis, Callable<Boolean> condition) {
		final long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void pause(long millis) {
		try { Thread.sleep(millis); } catch (InterruptedException e) {}
	}

	/** Starts the game and waits until the title is up, past the intro picture. */
	GameScreen title() {
		await("the title screen", 10000, () -> current() instanceof GameScreen && !((GameScreen) current()).intro);
		return (GameScreen) current();
	}
}
