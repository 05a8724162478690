/*
 * Checks the statistics posts the app sends at start against a local StatsServer, which records
 * each form post by path. Each step calls HttpPostUtils.startCounts and then waits for its posting
 * threads, so the counts read afterwards include that step's posts. The expected counts show three
 * things: the install post repeats until one reaches the server, each later start sends a start
 * post, and a comment with text is posted in place of a start.
 */
package com.privaria.project.imeskin.install;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPostUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void startCounts(String comment) throws InterruptedException {
		HttpPostUtils.startCounts(context, comment);
		// Without this wait the posts run on their own threads and could land after the counts are
		// read.
		StartApp.awaitStats();
	}

	private static void assertCounts(StatsServer server, int installs, int starts, int comments) {
		assertEquals(installs, server.received("installcount.php").size());
		assertEquals(starts, server.received("startcount.php").size());
		assertEquals(comments, server.received("comments.php").size());
	}

	@Test
	public void installIsCountedOnceAfterAPostThatWentThroughThenStartsAndComments() throws Exception {
		startCounts(null); // no server yet: the install is not remembered
		StatsServer server = new StatsServer(80);
		try {
			startCounts(null);
			assertCounts(server, 1, 1, 0);
			Map<String, String> post = server.received("installcount.php").get(0);
			assertEquals(context.getSharedPreferences("systemsetting", Context.MODE_PRIVATE).getString("uuid", null), post.get("uuid"));
			assertEquals("130009", post.get("gameid"));
			assertEquals("1.0", post.get("clientversion"));
			assertEquals(Build.MODEL, post.get("mobilemodel"));
			assertEquals(Build.MANUFACTURER, post.get("vendor"));
			// The start post carries exactly the same fields as the install post, uuid included.
			assertEquals(post, server.received("startcount.php").get(0));

			startCounts(null);
			assertCounts(server, 1, 2, 0);
			assertEquals(post.get("uuid"), server.received("startcount.php").get(1).get("uuid"));

			startCounts("some words");
			assertCounts(server, 1, 2, 1);
			assertEquals("some words", server.received("comments.php").get(0).get("comments"));

			// A comment of only spaces counts as none, so a start is posted: starts go from 2 to 3
			// and comments stay at 1.
			startCounts("  ");
			assertCounts(server, 1, 3, 1);
		} finally {
			server.stop();
		}
	}
}
