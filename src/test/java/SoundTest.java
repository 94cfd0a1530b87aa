/*
 * Checks sound effects during play by reading SoundEffects' five Player fields through reflection.
 * After the key is taken, only effect 1 leaves the PREFETCHED state, and the game thread keeps
 * running after a second pickup. With sound turned off on the title, every player stays
 * PREFETCHED. The players are fetched before the level starts, so the test watches the same
 * objects the game plays on.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** Sound effects in play; with no sound card an ALSA null device gives them a line (see .ci/run). */
public class SoundTest {
	private final Phone phone = new Phone();

	@After
	public void close() throws Exception {
		this.phone.close();
	}

	/** The five prefetched players the game plays its effects on. */
	private static Player[] effectPlayers() throws Exception {
		final SoundEffects effects = SoundEffects.getInstance();
		final Player[] players = new Player[5];
		for (int i = 0; i < 5; i++) {
			// The fields effect0 to effect4 are read by name. A null means no Player was made,
			// which the message puts down to a missing sound line.
			final Field field = SoundEffects.class.getDeclaredField("effect" + i);
			field.setAccessible(true);
			players[i] = (Player) field.get(effects);
			assertNotNull("effect player " + i + " (is there a sound line?)", players[i]);
		}
		return players;
	}

	@Test
	public void theKeyStartsThePickupEffectAndASecondPickupLeavesTheGameRunning() throws Exception {
		final Player[] players = effectPlayers();
		final MenuScreen game = this.phone.continueAt(2);
		this.phone.walkTo(game, 8);
		assertTrue(game.hasKey);
		// The wait looks for effect 1 leaving PREFETCHED within three seconds, which shows it was
		// started.
		Phone.await("the pickup effect", 3000, () -> players[1].getState() != Player.PREFETCHED);
		for (int i : new int[] {0, 2, 3, 4}) assertEquals("effect " + i, Player.PREFETCHED, players[i].getState());
		// The pause lets the pickup effect play before the food pickup, the second effect in play.
		Phone.pause(1500);
		this.phone.walkTo(game, 12);
		assertEquals("the food is taken", 94, game.health);
		Phone.pause(500);
		assertTrue("the game thread runs on", game.thread.isAlive());
		this.phone.walkTo(game, 16);
	}

	@Test
	public void withSoundOffNoEffectStarts() throws Exception {
		final Player[] players = effectPlayers();
		final GameScreen title = this.phone.title();
		// choose(3) toggles sound on the title before the level starts.
		this.phone.choose(3);
		assertFalse(title.soundOn);
		final MenuScreen game = this.phone.continueAt(2);
		this.phone.walkTo(game, 8);
		assertTrue(game.hasKey);
		Phone.pause(1000);
		// With sound off, taking the key leaves all five players prefetched.
		for (int i = 0; i < 5; i++) assertEquals("effect " + i, Player.PREFETCHED, players[i].getState());
	}
}
