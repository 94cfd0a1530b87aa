/*
 * Plays the game from the title screen through Phone and checks what a player meets: a new game
 * against continue, the key and the door, game over and restart, leaving with '*', and the end
 * after level 8. JUnit builds a new PlayTest for each test method, so each test gets its own
 * Phone. The @After method ends the game thread and resets the statics. Tests set the starting
 * level by writing the "T_Adv" record store with saveLevel before choosing a title option, and
 * they read it back with savedLevel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Playing the game from the title screen, as a player does. */
public class PlayTest {
	private final Phone phone = new Phone();

	@After
	public void close() throws Exception {
		this.phone.close();
	}

	@Test
	public void newGameShowsTheStorySavesLevelOneAndFireStartsPlay() throws Exception {
		// Level 5 goes in first, so the later check shows that a new game writes 1 over an
		// existing record. An empty store would read as 0.
		Phone.saveLevel(5);
		this.phone.choose(1);
		final MenuScreen game = this.phone.story();
		assertEquals(1, game.level);
		assertEquals("a new game saves level 1", 1, Phone.savedLevel());
		// The story is given 2.5 seconds, so a story that closed itself on a timer would fail the
		// next check.
		Phone.pause(2500);
		assertTrue("the story stays until FIRE", game.showStory);
		this.phone.press(Canvas.FIRE);
		assertSame(game, this.phone.play());
		// The row is taken right after play starts. Its value is (cameraY + playerY + 15) / 16,
		// where the player stands on the floor.
		final int row = Phone.feetRow(game);
		this.phone.walkTo(game, 8);
		assertEquals("the player walks on the floor", 18, row);
		assertTrue(game.hasKey);
	}

	@Test
	public void continueStartsAtTheSavedLevelWithoutTheStory() throws Exception {
		Phone.saveLevel(3);
		this.phone.choose(2);
		// This waits only for the screen and not for play(), so showStory is read while the level
		// first shows.
		Phone.await("the game screen", 10000, () -> this.phone.current() instanceof MenuScreen);
		final MenuScreen game = (MenuScreen) this.phone.current();
		assertEquals(3, game.level);
		assertFalse(game.showStory);
		this.phone.play();
	}

	@Test
	public void theKeyOpensTheDoorAndItsDoorLeadsToTheNextLevel() throws Exception {
		final MenuScreen game = this.phone.continueAt(3);
		this.phone.walkTo(game, 8);
		assertTrue(game.hasKey);
		// The player jumps at column 41 and then walks to column 41 again. climb treats its last
		// column as the door.
		this.phone.climb(game, 41, 41);
		Phone.await("level 4", 10000, () -> game.level == 4 && game.showBanner);
		assertEquals("level 4 is saved", 4, Phone.savedLevel());
		assertFalse(game.hasKey);
	}

	@Test
	public void gameOverAtNoHealthAndFireRestartsTheLevel() throws Exception {
		final MenuScreen game = this.phone.continueAt(3);
		this.phone.walkTo(game, 9);
		Phone.await("game over on the hurting tile", 10000, () -> game.gameOver);
		assertTrue(game.health <= 0);
		this.phone.press(Canvas.RIGHT);
		assertFalse("no moves after game over", game.rightDir);
		this.phone.press(Canvas.FIRE);
		this.phone.play();
		assertFalse(game.gameOver);
		// A restart gives back the same 94 health that food fills to, on level 3 at column 4.
		assertEquals(94, game.health);
		assertEquals(3, game.level);
		assertEquals(4, Phone.column(game));
	}

	@Test
	public void leavingLeadsToOptionTwoAndFireResumesTheLevel() throws Exception {
		final MenuScreen game = this.phone.continueAt(6);
		this.phone.walkTo(game, 8);
		// '*' in play leaves for the title with option 2, continue, highlighted.
		this.phone.key('*');
		Phone.await("the title at option 2", 10000, () -> this.phone.current() instanceof GameScreen && ((GameScreen) this.phone.current()).state == 2);
		final GameScreen title = (GameScreen) this.phone.current();
		this.phone.press(Canvas.FIRE);
		assertSame(game, this.phone.play());
		assertEquals(6, game.level);
		assertTrue("the key taken stays taken", game.hasKey);
		// The left soft key code (-6) in play goes back to the same GameScreen object that was
		// left before.
		this.phone.key(-6);
		Phone.await("the title again", 10000, () -> this.phone.current() == title);
	}

	@Test
	public void finishingLevelEightShowsTheEndAndStartsOverAtLevelOne() throws Exception {
		final MenuScreen game = this.phone.continueAt(8);
		this.phone.walkTo(game, 8);
		// The key is at column 8. The player jumps at 15, 15, 12 and 9, then walks to the door at
		// 7.
		this.phone.climb(game, 15, 15, 12, 9, 7);
		Phone.await("the end screen", 10000, () -> game.gameFinished);
		assertEquals("the saved level is 1 again", 1, Phone.savedLevel());
		this.phone.press(Canvas.FIRE);
		Phone.await("the title at option 1", 10000, () -> this.phone.current() instanceof GameScreen && ((GameScreen) this.phone.current()).state == 1);
		// After the end, continue loads the saved level 1 and so shows the story, on the same
		// MenuScreen object.
		this.phone.choose(2);
		this.phone.story();
		assertEquals(1, game.level);
		Phone.await("the game thread", 10000, () -> game.thread != null);
	}
}
