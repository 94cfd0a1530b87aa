/*
 * Checks the movement rules as met in levels 1 and 3: jumps land by feet row, the left wall stops
 * the player, landing on a trap clears it, and a hurting tile takes health that food gives back.
 * Each test starts in play through continueAt, which gets past the title and, at level 1, the
 * story.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The rules that play rests on, met in the levels as a player meets them. */
public class RulesTest {
	private final Phone phone = new Phone();

	@After
	public void close() throws Exception {
		this.phone.close();
	}

	@Test
	public void jumpsLandOnGroundAndWalkingOffAPlatformFalls() throws Exception {
		final MenuScreen game = this.phone.continueAt(1);
		this.phone.walkTo(game, 8);
		this.phone.jump(game);
		// Row 18 is the floor. With no platform above column 8, the jump comes back down to it.
		assertEquals("no platform above: back on the floor", 18, Phone.feetRow(game));
		this.phone.walkTo(game, 15);
		this.phone.jump(game);
		assertEquals("lands on the platform three rows up", 15, Phone.feetRow(game));
		this.phone.walkTo(game, 19);
		assertEquals("walks off its edge down to the floor", 18, Phone.feetRow(game));
	}

	@Test
	public void theWallStopsThePlayerAtTheLevelsEdge() throws Exception {
		final MenuScreen game = this.phone.continueAt(1);
		this.phone.holdAction(Canvas.LEFT);
		// LEFT stays held. If playerX is the same after another half second, the player stopped at
		// the wall and is not still walking.
		Phone.pause(1500);
		final int x = game.playerX;
		Phone.pause(500);
		this.phone.release();
		assertEquals("stopped", x, game.playerX);
		// The world x, cameraX + playerX, lies in map column 0 or 1.
		assertTrue(game.cameraX + game.playerX >= 0 && (game.cameraX + game.playerX) / 16 <= 1);
		this.phone.walkTo(game, 8);
		assertTrue("the game goes on", game.hasKey);
	}

	@Test
	public void landingOnATrapDestroysIt() throws Exception {
		final MenuScreen game = this.phone.continueAt(1);
		this.phone.walkTo(game, 3);
		// The loop makes at most ten jumps and stops once trapActive0 goes false, so a landing
		// that misses the trap is tried again without looping forever.
		for (int i = 0; i < 10 && game.trapActive0; i++) {
			this.phone.jump(game);
		}
		assertFalse(game.trapActive0);
		assertTrue(game.trapActive1);
		assertTrue(game.health > 0);
	}

	@Test
	public void aHurtingTileTakesHealthAndFoodRefillsIt() throws Exception {
		final MenuScreen game = this.phone.continueAt(3);
		this.phone.walkTo(game, 9);
		// The pause keeps the player on the hurting tile long enough to lose health.
		Phone.pause(500);
		assertTrue(game.health < 94);
		this.phone.walkTo(game, 12);
		assertEquals(94, game.health);
	}
}
