/*
 * Holds a static reference to itself so that any screen can reach it through getInstance, and
 * switches the Display between the title, menu and splash screens. Each show method makes its
 * screen current and then calls that screen's entry method. startApp builds the title screen only
 * once, so a later startApp keeps it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RedmoustacheQuest extends MIDlet {	
	/**
	 * Set in the constructor, so getInstance returns null until the MIDlet is built.
	 */
	public static RedmoustacheQuest instance;
	private Display display = Display.getDisplay(this);
	public MenuScreen menuScreen;
	private GameScreen gameScreen;
	private SplashScreen splashScreen;
	
	public RedmoustacheQuest() {		
		RedmoustacheQuest.instance = this;
	}
	
	public static final RedmoustacheQuest getInstance() {
		return RedmoustacheQuest.instance;
	}
	
	public final void startApp() { 
		// The guard keeps the existing screen and its thread when startApp runs again.
		if (this.gameScreen == null) {
			this.gameScreen = new GameScreen();
			this.display.setCurrent(this.gameScreen);
			this.gameScreen.startThread();
		}
	}

	public final void pauseApp() {}
	public final void destroyApp(boolean unconditional) {}
	
	final void exit() {
		this.notifyDestroyed();
	}
	
	final void showMenu(boolean soundOn) {
		if (this.menuScreen == null) {
			this.menuScreen = new MenuScreen();
		}
		this.display.setCurrent(this.menuScreen);
		this.menuScreen.newGame(soundOn);
	}
	
	/**
	 * Both splash methods build a new SplashScreen, so each one loads its image bytes again.
	 */
	final void showSplash() {
		this.splashScreen = new SplashScreen();
		this.display.setCurrent(this.splashScreen);
		this.splashScreen.showFirstImage();
	}
	
	final void showSecondSplash() {
		this.splashScreen = new SplashScreen();
		this.display.setCurrent(this.splashScreen);
		this.splashScreen.showSecondImage();
	}
	
	final void showMenuCached(boolean soundOn) {
		// The held screen is replaced with whatever MenuScreen.restart returns, not with a new
		// one.
		this.menuScreen = MenuScreen.restart();
		this.display.setCurrent(this.menuScreen);
		this.menuScreen.reloadLevel(soundOn);
	}
	
	final void restartMenu(boolean soundOn) {
		// menuScreen is cleared first, so this always builds a new MenuScreen, while showMenu and
		// showMenuAlt reuse the one already held.
		this.menuScreen = null;
		if (this.menuScreen == null) {
			this.menuScreen = new MenuScreen();
		}
		this.display.setCurrent(this.menuScreen);
		this.menuScreen.resumeAtLevel(soundOn);
	}
	
	final void showMenuAlt(boolean soundOn) {
		if (this.menuScreen == null) {
			this.menuScreen = new MenuScreen();
		}
		this.display.setCurrent(this.menuScreen);
		this.menuScreen.resumeReloadingImages(soundOn);
	}
	
	/**
	 * Reuses the held GameScreen. returnToTitle reloads the images that were dropped before the
	 * hand-over.
	 */
	final void showGame(int type) {
		if (this.gameScreen == null) {
			this.gameScreen = new GameScreen();
		}
		this.display.setCurrent(this.gameScreen);
		this.gameScreen.returnToTitle(type);
	}
	
	final void resumeGame() {
		if (this.gameScreen == null) {
			this.gameScreen = new GameScreen();
		}
		this.display.setCurrent(this.gameScreen);
		this.gameScreen.resetGame();
	}
}
