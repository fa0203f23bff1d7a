/*
 * Loads every parseable tweet of the directory into memory at connect and starts a clock. getData1
 * hands out the next tweet only once its offset from the first tweet, divided by the speed factor,
 * has passed since connect; it returns null while waiting or, without loops, after the last. With
 * loops, each round adds one round's span plus a second to the offsets. The raw JSON is kept
 * beside each status so created_at can be rewritten when adjustTimeToNow is set.
 */
package eu.valsaren.data.stream.source;

import eu.valsaren.data.impl.TwitterStreamData.TwitterStreamingDataSource;
import eu.valsaren.data.inf.ITwitterStreamData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;

import twitter4j.JSONObject;
import twitter4j.Status;
import twitter4j.SymbolEntity;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * Replays the tweets (Twitter's JSON, one a line) of a directory's files in name order, local or on a
 * Hadoop file system, with the gaps between their times divided by the speed factor.
 */
public class TwitterFileStreaming extends TwitterStreamingDataSource {
	private FileSystem fs;
	/**
	 * Raw line for each parsed tweet, at the same index as in statuses.
	 */
	private List<String> lines = new ArrayList<String>();
	private List<Status> statuses = new ArrayList<Status>();
	private long start;
	/**
	 * Index of the next tweet to hand out; round counts completed passes.
	 */
	private int next;
	private int round;

	@Override
	public void connect() throws IOException {
		fs = runLocally ? FileSystem.getLocal(new Configuration()) : FileSystem.get(URI.create(tweetDirectory), new Configuration());
		FileStatus[] files = fs.listStatus(new org.apache.hadoop.fs.Path(tweetDirectory));
		// FileStatus compares by path, so files replay in path order.
		Arrays.sort(files);
		for (FileStatus file : files) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(fs.open(file.getPath()), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					try {
						statuses.add(TwitterObjectFactory.createStatus(line));
						// Added only after parsing succeeds, which keeps both lists aligned.
						lines.add(line);
					} catch (TwitterException e) {
						System.err.println("Not a tweet in " + file.getPath() + ": " + line);
					}
				}
			}
		}
		// The clock starts after loading, so reading time does not count.
		start = System.currentTimeMillis();
	}

	@Override
	public ITwitterStreamData.ITwitterStreamData1Output getData1() throws TwitterException {
		// Loops restart at 0 only when there are tweets; an empty directory yields null.
		if (next == lines.size()) {
			if (!readLoops || lines.isEmpty()) {
				return null;
			}
			next = 0;
			round++;
		}
		long first = time(0);
		// a new round starts one second after the last tweet of the round before
		long offset = time(next) - first + round * (time(lines.size() - 1) - first + 1000);
		// At speed 100 an offset of 20000 ms is due 200 ms after connect; null here means not yet
		// due, not the end.
		if (start + offset / speedFactor > System.currentTimeMillis()) {
			return null;
		}
		// Rewrites created_at to start plus the unscaled offset in Twitter's date format and
		// parses the line again; otherwise the stored status is returned unchanged.
		Status status = adjustTimeToNow ? TwitterObjectFactory.createStatus(new JSONObject(lines.get(next)).put("created_at",
				new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(start + offset))).toString())
				: statuses.get(next);
		next++;
		return () -> status;
	}

	private long time(int index) {
		return statuses.get(index).getCreatedAt().getTime();
	}

	@Override
	public ITwitterStreamData.ITwitterStreamData2Output getData2() {
		// The TreeSet drops duplicates and sorts; symbols come from every loaded tweet, handed out
		// or not.
		TreeSet<String> symbols = new TreeSet<String>();
		for (Status status : statuses) {
			for (SymbolEntity symbol : status.getSymbolEntities()) {
				symbols.add(symbol.getText());
			}
		}
		List<String> allSymbols = new ArrayList<String>(symbols);
		return () -> allSymbols;
	}

	@Override
	public void disconnect() throws IOException {
		fs.close();
	}
}
