import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {
	Thread thread;
	int trackIndex;
	public static final String[] tracks = {"/1_1/5"};
	static Player player;
	
	public final void startTrack(int index) {
		this.trackIndex = index;
		this.thread = new Thread(this);
		this.thread.start(); 
	}

	public final void run() {
		try {
			// The 60 ms pause comes before the track plays; startTrack sets trackIndex before
			// starting the thread. Holding the class lock, which stopTrack takes too, lets one
			// player be created, started or stopped at a time.
			Thread.sleep(60L);
			synchronized (MusicPlayer.class) { this.playTrack(this.trackIndex); }
		} catch (InterruptedException e) {}
	}
	
	public final void playTrack(int index) {
		// stopTrack is static, so this stops the last player started by any MusicPlayer.
		this.stopTrack();
		try {
			player = Manager.createPlayer(this.getClass().getResourceAsStream(tracks[index]), "audio/midi");
			player.realize();
			player.prefetch();
			final VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			// VolumeControl levels run 0 to 100, so 50 is half volume.
			volume.setLevel(50);
			player.start();
		} catch (Exception e) {}
	}
	
	public static final synchronized void stopTrack() {
		try {
			if (player != null) {
				player.stop();
				player.close();
				player = null;
			}
		} catch (Exception e) {}
	}
}
