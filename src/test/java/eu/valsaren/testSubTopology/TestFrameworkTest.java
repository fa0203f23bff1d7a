/*
 * Runs TestFramework end to end. main given a bad property file must print its error message, and
 * runTopology with each classifier over data/tweets must write window lines to timeseries(1).out
 * whose volumes add up to seven and whose counted tweets add up to four.
 */
package eu.valsaren.testSubTopology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnaylsisSVMTopology;
import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnaylsisSentiWordNetTopology;
import eu.valsaren.algorithms.stream.sentiment.topology.inf.SentimentAnaylsisTopology;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

public class TestFrameworkTest {

	@Test
	public void mainEndsOnAValueThatDoesNotParseAndOnAnUnknownClassifier() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(printed, true));
		// Errors go to the same captured stream, so both messages match in order.
		System.setErr(System.out);
		for (String properties : new String[] { "treshold=abc", "classifierType=Foo" }) {
			File file = File.createTempFile("config", ".properties");
			Files.write(file.toPath(), properties.getBytes());
			TestFramework.main(new String[] { file.getPath() });
		}
		System.setOut(out);
		System.setErr(err);
		// (?s) lets .* span lines.
		assertTrue(printed.toString().matches("(?s).*Could not pares: treshold.*Clasifier type not known: Foo.*"));
	}

	@Test
	public void eachClassifierCountsThePositiveTweets() throws Exception {
		assertEquals(4, run(new SentimentAnaylsisSVMTopology()));
		assertEquals(4, run(new SentimentAnaylsisSentiWordNetTopology()));
	}

	/**
	 * @return the tweets counted for class 1 once all but the last, alone in its window, are written
	 */
	private static long run(SentimentAnaylsisTopology topology) throws Exception {
		File file = new File("timeseries(1).out");
		file.delete();
		// Standard input whose read polls the output file until seven tweets are written, then
		// returns a newline.
		System.setIn(new InputStream() {
			@Override
			public int read() throws IOException {
				for (int i = 0; i < 300 && totals(file)[0] < 7; i++) {
					// 200000000 ns is 200 ms, so 300 tries bound the wait to about 60 s.
					LockSupport.parkNanos(200000000);
				}
				return '\n';
			}
		});
		new TestFramework().runTopology(topology, "AAPL", new String[] { "ipad" }, 0.5, 1, 60, false, "data/tweets", false, 100, 1);
		assertEquals(7, totals(file)[0]);
		return totals(file)[1];
	}

	private static long[] totals(File file) throws IOException {
		long[] totals = new long[2];
		for (String line : file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList()) {
			String[] fields = line.split("\t");
			// Field 4 is a line's volume and field 3 its value.
			totals[0] += Long.parseLong(fields[4]);
			// Value times volume, rounded, gives the tweets counted: 0.5 over 4 tweets is 2.
			totals[1] += Math.round(Double.parseDouble(fields[3]) * Long.parseLong(fields[4]));
		}
		return totals;
	}
}
