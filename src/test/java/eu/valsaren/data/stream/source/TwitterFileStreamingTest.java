/*
 * Writes three tweets ten seconds apart, plus a line that does not parse, into a temporary
 * directory, replays them through a local source, and checks pacing by the speed factor and time
 * rewriting across loops.
 */
package eu.valsaren.data.stream.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.valsaren.data.inf.ITwitterStreamData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import twitter4j.Status;

public class TwitterFileStreamingTest {

	/**
	 * Replays tweets at 16:53:20 (1400000000 s), 16:53:30 and 16:53:40, with a line between that is
	 * not a tweet, after waiting a number of milliseconds.
	 */
	private static List<Status> replay(boolean adjust, double speed, boolean loops, long wait) throws Exception {
		Path directory = Files.createTempDirectory("tweets");
		List<String> lines = new ArrayList<String>();
		for (int i = 2; i < 5; i++) {
			lines.add("{\"created_at\":\"Tue May 13 16:53:" + i + "0 +0000 2014\",\"id\":" + i + ",\"text\":\"t" + i + "\"}");
		}
		// Inserted before the last tweet; connect must skip it.
		lines.add(2, "not a tweet");
		Files.write(directory.resolve("a.json"), lines);
		TwitterFileStreaming source = new TwitterFileStreaming();
		source.setParameterTweetDirectory(directory.toString());
		source.setParameterRunLocally(true);
		source.setParameterAdjustTimeToNow(adjust);
		source.setParameterSpeedFactor(speed);
		source.setParameterReadLoops(loops);
		source.connect();
		Thread.sleep(wait);
		List<Status> statuses = new ArrayList<Status>();
		// Stops at nine statuses or at the first null, which may only mean that a tweet is not yet
		// due.
		for (ITwitterStreamData.ITwitterStreamData1Output data; statuses.size() < 9 && (data = source.getData1()) != null;) {
			statuses.add(data.getStatus());
		}
		return statuses;
	}

	@Test
	public void replayRules() throws Exception {
		// gaps divided by the speed factor
		assertEquals(1, replay(false, 1, false, 0).size());
		// After 250 ms at speed 100, the last offset of 20000 ms needs only 200 ms, so all three
		// are due.
		List<Status> statuses = replay(false, 100, false, 250);
		assertEquals(3, statuses.size());
		assertEquals(1400000020000L, statuses.get(2).getCreatedAt().getTime());
		// the first tweet at now, a new round 1 s after the last
		long now = System.currentTimeMillis();
		// Infinite speed makes every offset due at once; with loops, only the cap of nine ends the
		// replay.
		statuses = replay(true, Double.POSITIVE_INFINITY, true, 0);
		long first = statuses.get(0).getCreatedAt().getTime();
		assertTrue(Math.abs(first - now) < 2000);
		assertEquals("t2", statuses.get(3).getText());
		// Index 3 is round 1's first tweet: 20000 ms span plus 1000 gives 21000.
		assertEquals(first + 21000, statuses.get(3).getCreatedAt().getTime());
	}
}
