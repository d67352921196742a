/*
 * Exercises the list loading against a fresh AppsServer in each test: through MainActivity's
 * launch, on a temp file with mixed-case tags and content after the root end, and on an address
 * with no listener. appsList is static, so setUp nulls it first.
 */
package com.midevex.electrictouchstormlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.AppsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppListTest {

	private Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Otherwise a list left by an earlier test would break the null check in the last test.
		MainActivity.appsList = null;
		server = AppsServer.start(context);
	}

	@After
	public void tearDown() {
		// stop(0) frees the port at once, so the next setUp can bind it again.
		server.stop(0);
	}

	@Test
	public void mainActivityRecordsTheWindowAndLoadsTheList() throws Exception {
		DisplayMetrics metrics = Robolectric.buildActivity(MainActivity.class).setup().get()
				.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, MainActivity.windowwidth);
		assertEquals(metrics.heightPixels, MainActivity.windowheight);
		AppsServer.awaitParse();
		assertEquals(3, MainActivity.appsList.size());
	}

	@Test
	public void parserReadsTagsInAnyCaseUpToTheRootEnd() throws Exception {
		// Icons come from AppsServer's root: icon1.png is served, and missing.png answers 404,
		// which leaves Two's image null.
		String site = context.getString(R.string.apps_url).replace("apps.xml", "");
		File xml = File.createTempFile("apps", ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), ("<Apps><APP><Image>" + site + "icon1.png</Image><NAME>One</NAME>"
				+ "<Url>http://one</Url></APP><app><image>" + site + "missing.png</image><name>Two</name>"
				+ "<url>http://two</url></app></Apps><app><name>After</name></app>").getBytes("UTF-8"));
		new XmlDataParser().parseXmlData(xml.toURI().toString());
		// Two, not three: the app after </Apps> is never read.
		assertEquals(2, MainActivity.appsList.size());
		App one = MainActivity.appsList.get(0);
		assertEquals("One", one.getAppName());
		assertEquals("http://one", one.getAppUrl());
		assertEquals(48, one.getImage().getWidth());
		assertEquals("Two", MainActivity.appsList.get(1).getAppName());
		assertNull(MainActivity.appsList.get(1).getImage());
	}

	@Test
	public void unansweredAddressIsLoggedNotThrown() throws Exception {
		// Port 1 on loopback has no listener, so the connection is refused; the parser must log
		// rather than throw, and it never reaches the root tag.
		new XmlDataParser().parseXmlData("http://127.0.0.1:1/apps.xml");
		assertNull(MainActivity.appsList);
	}
}
