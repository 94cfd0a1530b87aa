/*
 * Checks the title screen, GameScreen: the intro picture comes first, the highlight moves between
 * options 1 and 6, the sound setting is saved so that a new GameScreen reads it back, options 4
 * and 5 show their splash pages, and option 6 ends the MIDlet. The last test defines GameScreen,
 * SplashScreen and IntroScreen in its own class loader. That loader serves their resources at most
 * 100 bytes per read, so image loading has to cope with short reads.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleScreenTest {
	@Test
	public void startShowsTheIntroPictureThenTheTitle() {
		Phone phone = new Phone();
		Phone.await("GameScreen", 5000, () -> phone.current() instanceof GameScreen);
		GameScreen title = (GameScreen) phone.current();
		assertTrue("the intro picture shows first", title.intro);
		// RIGHT is pressed while intro is still true. The highlight must stay at 1.
		phone.press(Canvas.RIGHT);
		assertEquals("keys do nothing during the intro", 1, title.state);
		phone.title();
		assertTrue("the intro lasts its 30 frames", title.introTimer >= 30);
		assertNotNull(title.background);
		assertNotNull(title.overlay);
	}

	@Test
	public void rightAndLeftMoveTheHighlightBetweenOneAndSix() {
		Phone phone = new Phone();
		GameScreen title = phone.title();
		// The highlight starts at 1 and each RIGHT adds one, up to 6.
		for (int i = 2; i <= 6; i++) {
			phone.press(Canvas.RIGHT);
			assertEquals(i, title.state);
		}
		phone.press(Canvas.RIGHT);
		assertEquals("RIGHT stops at 6", 6, title.state);
		for (int i = 5; i >= 1; i--) {
			phone.press(Canvas.LEFT);
			assertEquals(i, title.state);
		}
		phone.press(Canvas.LEFT);
		assertEquals("LEFT stops at 1", 1, title.state);
	}

	@Test
	public void soundOptionTogglesAndIsSavedInTheRecordStore() {
		Phone phone = new Phone();
		GameScreen title = phone.title();
		// The record store is held in memory (--rms memory), so a new phone starts with no saved
		// setting.
		assertTrue("sound is on with no saved setting", title.soundOn);
		phone.choose(3);
		assertFalse(title.soundOn);
		// A newly built GameScreen reads the setting the toggle just wrote.
		assertFalse("a new GameScreen reads sound off back", new GameScreen().soundOn);
		// The highlight is still on 3, so FIRE toggles the sound again.
		phone.press(Canvas.FIRE);
		assertTrue(title.soundOn);
		assertTrue("a new GameScreen reads sound on back", new GameScreen().soundOn);
	}

	@Test
	public void optionsFourAndFiveShowTheirSplashPageAndFireReturns() {
		Phone phone = new Phone();
		GameScreen title = phone.title();
		// The array holds one top-left pixel from each page. getRGB writes at offset option - 4,
		// so option 4 fills index 0 and option 5 fills index 1.
		int[] pixel = new int[2];
		for (int option = 4; option <= 5; option++) {
			phone.choose(option);
			Phone.await("the splash screen", 3000, () -> phone.current() instanceof SplashScreen);
			Image page = ((SplashScreen) phone.current()).currentImage;
			assertEquals(176, page.getWidth());
			assertEquals(208, page.getHeight());
			page.getRGB(pixel, option - 4, 1, 0, 0, 1, 1);
			phone.press(Canvas.FIRE);
			// FIRE goes back to the same title object, with the chosen option still highlighted.
			Phone.await("the title again", 3000, () -> phone.current() == title);
			assertEquals(option, title.state);
			assertNotNull("the title reloads its images", title.background);
		}
		assertNotEquals("options 4 and 5 show different pages", pixel[0], pixel[1]);
	}

	@Test
	public void optionSixEndsTheMidlet() {
		Phone phone = new Phone();
		GameScreen title = phone.title();
		phone.choose(6);
		// Once the MIDlet ends, the bridge's current MIDlet is no longer this phone's.
		Phone.await("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		assertTrue("the title thread stops", title.stopRequested);
	}

	@Test
	public void screensBuildTheirImagesWhenTheResourceArrivesInPieces() throws Exception {
		// The phone starts the emulator before the screens below are built. The phone itself is
		// not used again.
		new Phone();
		// Loads the three image screens itself and hands them each resource 100 bytes per read,
		// which a resource stream may do.
		ClassLoader pieces = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// The three screens are defined in this loader, which makes it their class loader.
				// Their resource reads then come through the getResourceAsStream override below,
				// and every other class goes to the parent.
				if (!name.matches("GameScreen|SplashScreen|IntroScreen")) return super.loadClass(name, resolve);
				try {
					byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (IOException | URISyntaxException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			@Override
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						// Each read is capped at 100 bytes, so code that expects a single read to
						// fill its buffer gets only part of the data.
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		// The screens are reached by reflection. These classes come from another loader, so a cast
		// to the test's own GameScreen type would fail.
		Object title = pieces.loadClass("GameScreen").getConstructor().newInstance();
		assertNotNull(title.getClass().getField("overlay").get(title));
		Object splash = show(pieces, "SplashScreen", "showSecondImage");
		assertNotNull(splash.getClass().getField("currentImage").get(splash));
		Object intro = show(pieces, "IntroScreen", "showFirstFrame");
		assertNotNull(intro.getClass().getField("image").get(intro));
	}

	/**
	 * Builds the named screen with its no-argument constructor and calls the named private method
	 * on it. This draws the image that the caller then checks.
	 */
	private static Object show(ClassLoader loader, String screen, String method) throws Exception {
		Object canvas = loader.loadClass(screen).getConstructor().newInstance();
		Method show = canvas.getClass().getDeclaredMethod(method);
		show.setAccessible(true);
		show.invoke(canvas);
		return canvas;
	}
}
