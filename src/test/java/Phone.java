import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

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

	/** Presses a game action's key and keeps it down; the next key's release, or release(), lets it go. */
	void holdAction(int gameAction) {
		display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
		pause(150);
	}

	void release() {
		display().keyReleased(((Canvas) current()).getKeyCode(Canvas.FIRE));
	}

	/** Ends the game thread and puts back the statics a new phone process starts with. */
	void close() throws Exception {
		if (MenuScreen.instance != null && MenuScreen.instance.thread != null) {
			final Thread thread = MenuScreen.instance.thread;
			MenuScreen.instance.stopThread();
			thread.join(5000);
		}
		MenuScreen.instance = null;
		MenuScreen.running = true;
		MenuScreen.exitCounter = 0;
		final Field effects = SoundEffects.class.getDeclaredField("instance");
		effects.setAccessible(true);
		effects.set(null, null);
	}

	static void saveLevel(int level) throws Exception {
		final RecordStore store = RecordStore.openRecordStore("T_Adv", true);
		final byte[] bytes = {0, 0, 0, (byte) level};
		if (store.getNextRecordID() == 1) store.addRecord(bytes, 0, 4);
		else store.setRecord(1, bytes, 0, 4);
		store.closeRecordStore();
	}

	static int savedLevel() throws Exception {
		final RecordStore store = RecordStore.openRecordStore("T_Adv", true);
		final int level = store.getNextRecordID() == 1 ? 0 : store.getRecord(1)[3];
		store.closeRecordStore();
		return level;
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

	/** Waits for play on the current MenuScreen: curtain open, story closed. */
	MenuScreen play() {
		await("the game screen", 10000, () -> current() instanceof MenuScreen);
		final MenuScreen game = (MenuScreen) current();
		await("play to start", 10000, () -> !game.intro && !game.showStory && !game.showBanner);
		return game;
	}

	/** The map column the game's door and food tests use for the player. */
	static int column(MenuScreen game) {
		return game.cameraX / 16 + game.playerX / 16;
	}

	static int feetRow(MenuScreen game) {
		return (game.cameraY + game.playerY + 15) / 16;
	}

	/** Holds LEFT or RIGHT until the player stands in the column, then lets go and waits to land. */
	void walkTo(MenuScreen game, int column) {
		final boolean right = column > column(game);
		holdAction(right ? Canvas.RIGHT : Canvas.LEFT);
		await("column " + column, 20000, () -> right ? column(game) >= column : column(game) <= column);
		release();
		settle(game);
	}

	/** Walks to each column and jumps there, then walks to the last column (a level's door). */
	void climb(MenuScreen game, int... columns) {
		for (int i = 0; i < columns.length - 1; i++) {
			walkTo(game, columns[i]);
			jump(game);
		}
		walkTo(game, columns[columns.length - 1]);
	}

	/** Presses UP and waits until the player stands again. */
	void jump(MenuScreen game) {
		press(Canvas.UP);
		settle(game);
	}

	void settle(MenuScreen game) {
		await("the player to land", 10000, () -> !game.jumping && !game.falling && game.jumpPhase == 0);
		pause(250);
	}

	/** From the title, highlights the option and presses FIRE. */
	void choose(int option) {
		final GameScreen title = title();
		while (title.state < option) press(Canvas.RIGHT);
		while (title.state > option) press(Canvas.LEFT);
		press(Canvas.FIRE);
	}

	/** Waits for the game screen to show the story and returns it. */
	MenuScreen story() {
		await("the story", 10000, () -> current() instanceof MenuScreen && ((MenuScreen) current()).showStory);
		return (MenuScreen) current();
	}

	/** Saves the level, continues it from the title (closing the story at level 1) and waits for play. */
	MenuScreen continueAt(int level) throws Exception {
		saveLevel(level);
		choose(2);
		if (level == 1) {
			story();
			press(Canvas.FIRE);
		}
		return play();
	}

	/** Starts the game and waits until the title is up, past the intro picture. */
	GameScreen title() {
		await("the title screen", 10000, () -> current() instanceof GameScreen && !((GameScreen) current()).intro);
		return (GameScreen) current();
	}
}
