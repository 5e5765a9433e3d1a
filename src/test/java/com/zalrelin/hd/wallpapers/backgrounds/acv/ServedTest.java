/*
 * Base of the tests that need served data. Before each test it writes 20 pictures into a temporary
 * category folder, starts WallServer on it and names its address in the wallpaper.server property.
 * It also clears the app's cache folder, both before and after each test. bigURL and await are the
 * helpers the tests build on.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.WallServer;

/**
 * Serves one category of 20 pictures of 80x60, p00 the oldest to p19 the newest, with the server
 * stand-in, and points libtest at it.
 */
public abstract class ServedTest {

	static final String CATEGORY = "Male Celebrities";
	/**
	 * The app's cache folder for this package. It is emptied around each test so cached pictures
	 * never carry from one test to the next.
	 */
	static final String CACHE = AcvBase.CACHE_DIR + AcvBase.PACKAGE_NAME + "/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	WallServer server;

	@Before
	public void serve() throws Exception {
		File category = folder.newFolder(CATEGORY);
		for (int i = 0; i < 20; i++) {
			BufferedImage picture = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = picture.getGraphics();
			// The red part steps by 12 per picture, from 0 up to 228, staying within 255.
			graphics.setColor(new Color(i * 12, 90, 200));
			graphics.fillRect(0, 0, 80, 60);
			graphics.setColor(Color.WHITE);
			graphics.drawString("p" + i, 10, 30);
			File file = new File(category, String.format("p%02d.jpg", i));
			ImageIO.write(picture, "jpg", file);
			// Modification times rise one second per index, so newest-first order runs p19 down to
			// p00.
			file.setLastModified(1_000_000_000_000L + i * 1000L);
		}
		// Port 0 lets the system choose a free port, read back through port().
		server = new WallServer(folder.getRoot(), 0);
		System.setProperty("wallpaper.server", "localhost:" + server.port());
		AcvBase.delFolder(CACHE);
	}

	@After
	public void stop() {
		server.stop();
		AcvBase.delFolder(CACHE);
	}

	/** The bigURL that the server's newest-first first page gives the picture named. */
	String bigURL(String name) throws Exception {
		// Only page 0 is fetched, which holds p19 to p02. Asking for p01 or p00 ends in the
		// AssertionError below.
		String page = new String(new URL("http://localhost:" + server.port() + "/page?category="
				+ URLEncoder.encode(CATEGORY, StandardCharsets.UTF_8) + "&page=0&order=new").openStream().readAllBytes());
		for (String line : page.split("\n"))
			if (line.endsWith("/" + name + ".jpg"))
				return line.split(" ")[1];
		throw new AssertionError(name + " not in " + page);
	}

	/** Runs the main thread until done holds, while the app's background tasks work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds. The sleep lets background threads work,
		// and idling the main looper runs the results they post.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}
}
