/*
 * Holds five MIDI players for the resources "/1_1/0" to "/1_1/4", all created and prefetched
 * together the first time getInstance runs. Each playEffect method replays one player from the
 * start. A player that fails to load stays null, and playing it does nothing.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundEffects {
	private static SoundEffects instance;
	private Player effect0;
	private Player effect1;
	private Player effect2;
	private Player effect3;
	private Player effect4;
	
	private SoundEffects() {
		this.effect0 = this.createPlayer("/1_1/0", "audio/midi");
		this.effect1 = this.createPlayer("/1_1/1", "audio/midi");
		this.effect2 = this.createPlayer("/1_1/2", "audio/midi");
		this.effect3 = this.createPlayer("/1_1/3", "audio/midi");
		this.effect4 = this.createPlayer("/1_1/4", "audio/midi");
		System.out.println("One zagruzka");
	}
	
	static final SoundEffects getInstance() {
		if (instance == null) {
			instance = new SoundEffects();
		}
		return instance;
	}
	
	final void playEffect0() {
		this.restartPlayer(this.effect0);
	}

	final void playEffect1() {
		this.restartPlayer(this.effect1);
	}

	final void playEffect2() {
		this.restartPlayer(this.effect2);
	}

	final void playEffect3() {
		this.restartPlayer(this.effect3);
	}

	final void playEffect4() {
		this.restartPlayer(this.effect4);
	}

	private final void restartPlayer(Player player) {
		// A player whose creation failed stays null and is skipped without error. One the host has
		// closed at its end throws from stop, and that is caught too, so the caller goes on.
		if (player != null) {
			try {
				// Stopping and rewinding before start makes an effect that is still playing start
				// again from the beginning.
				player.stop();
				player.setMediaTime(0L);
				player.start();
			} catch (Exception e) {}
		}
	}

	/**
	 * An IOException or MediaException leaves the result null. Other exceptions are not caught
	 * here.
	 */
	private final Player createPlayer(String location, String type) {
		Player result = null;
		try {
			result = Manager.createPlayer(this.getClass().getResourceAsStream(location), type);
			result.prefetch();
		} catch (IOException e) {}
		catch (MediaException e) {}
		return result;
	}
}
