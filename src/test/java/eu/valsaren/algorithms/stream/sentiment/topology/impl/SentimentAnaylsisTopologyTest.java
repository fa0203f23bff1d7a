/*
 * Tests both classifiers and the base bolt's windowing. The first test loads each model directly
 * and checks the direction of sentiment and SentiWordNet's averaging. The second feeds tweets at
 * fixed minutes through a SentiWordNet bolt whose collector records emits, and checks that a
 * window is emitted only once a later one starts, with its start, share and volume.
 */
package eu.valsaren.algorithms.stream.sentiment.topology.impl;

import static eu.valsaren.Recorder.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backtype.storm.Testing;
import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.tuple.Values;

import eu.valsaren.families.imp.FSentimentAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import twitter4j.TwitterObjectFactory;

public class SentimentAnaylsisTopologyTest {

	@Test
	public void classifiersTellPositiveFromNegative() {
		SentimentAnaylsisSVMTopology svm = new SentimentAnaylsisSVMTopology();
		SentimentAnaylsisSentiWordNetTopology sentiWordNet = new SentimentAnaylsisSentiWordNetTopology();
		svm.load();
		sentiWordNet.load();
		for (String text : new String[] { "Great phone, I love it", "Terrible phone, I hate it" }) {
			// Each text must fall on the right side of 0.6: above for the G text, at or below for
			// the other.
			assertTrue(text.startsWith("G") == svm.positive(text) > 0.6);
			assertTrue(text.startsWith("G") == sentiWordNet.positive(text) > 0.6);
		}
		// With no lexicon word the default 0.5 comes back.
		assertEquals(0.5, sentiWordNet.positive("unknown words"), 0);
		// good: (0.75 + 0.5) / 2 positive, bad: 0.75 negative
		assertEquals(0.625 / 1.375, sentiWordNet.positive("good and bad"), 1e-9);
	}

	/**
	 * @return what the first window emits of great, great, terrible and phone at 16:53, then one at 16:54
	 */
	private static List<?> series(int sentimentClass, double threshold, int tweets) throws Exception {
		SentimentAnaylsisSentiWordNetTopology topology = new SentimentAnaylsisSentiWordNetTopology();
		topology.setParameterSentimentClass(sentimentClass);
		topology.setParameterClassificationThreshold(threshold);
		topology.setParameterTimeSeriesGranularity(60);
		topology.createSubTopology(new TopologyBuilder(), null, "test", "spout", "AAPL");
		List<Object[]> emits = new ArrayList<Object[]>();
		// The recorder keeps each emit call's arguments; argument 2 is the values list.
		topology.prepare(null, null, new OutputCollector(recorder(IOutputCollector.class, "emit", emits)));
		String[] tweet = { "3:0 great", "3:1 great", "3:2 terrible", "3:3 phone", "4:0 next" };
		for (int i = 0; i < tweets; i++) {
			FSentimentAnalysis.IFSentimentAnalysisInput input = new FSentimentAnalysis.IFSentimentAnalysisInput();
			// "3:0 great" becomes created_at Tue May 13 16:53:00 +0000 2014 with text great.
			input.setStatus(TwitterObjectFactory.createStatus("{\"created_at\":\"Tue May 13 16:5" + tweet[i].replace(" ",
					"0 +0000 2014\",\"text\":\"") + "\"}"));
			topology.execute(Testing.testTuple(new Values(input)));
		}
		// null when nothing was emitted.
		return emits.isEmpty() ? null : (List<?>) emits.get(0)[2];
	}

	@Test
	public void windowEmittedWhenALaterOneBeginsWithTheShareOfTheClass() throws Exception {
		// Four tweets in the 16:53 window emit nothing.
		assertEquals(null, series(1, 0.6, 4));
		List<?> values = series(1, 0.6, 5);
		assertEquals(Arrays.asList("great", "great", "terrible", "phone"), values.get(1));
		SentimentAnalysisOutput output = (SentimentAnalysisOutput) values.get(0);
		// 16:53:00 is 1399999980 s; value 0.5 with volume 4 means two of the four tweets counted.
		assertEquals(Arrays.asList("AAPL", 1399999980L, 0.5, 4),
				Arrays.asList(output.getSymbolId(), output.getTimestamp(), output.getValue(), output.getVolume()));
		// Class 0 at threshold 0.5 also counts two of the four tweets.
		assertEquals(0.5, ((SentimentAnalysisOutput) series(0, 0.5, 5).get(0)).getValue(), 0);
	}
}
