/*
 * Bolt that windows a tweet stream into a sentiment time series, leaving scoring to subclasses
 * through load and positive. createSubTopology records the stream id and wires this bolt, with one
 * task and global grouping, to the input component. prepare keeps the collector and calls load.
 * execute buckets each tweet by creation time into windows of granularity seconds, counts tweets
 * whose class probability reaches the threshold, and emits a window with its texts and word
 * annotations only when a tweet of a later window arrives, so the last window stays open.
 */
package eu.valsaren.algorithms.stream.sentiment.topology.inf;

import backtype.storm.Config;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnalysisOutput;
import eu.valsaren.base.algorithm.SubTopologyOutput;
import eu.valsaren.families.imp.FSentimentAnalysis;

import ixa.kaflib.KAFDocument;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import twitter4j.Status;

/**
 * A sub-topology of one bolt, this one: it classifies each tweet and, when a tweet of a later window
 * arrives, emits the finished window of the sentiment class's time series on the input's stream id.
 */
public abstract class SentimentAnaylsisTopology extends BaseRichBolt {
	private static final long serialVersionUID = 1L;
	/**
	 * Runs of letters, digits and underscores, used both to split text for the classifiers and to
	 * mark word forms in annotations.
	 */
	private static final Pattern WORD = Pattern.compile("\\w+");
	/**
	 * Minimum probability for the chosen class, compared with >=.
	 */
	private double threshold;
	/**
	 * 1 tests the positive probability; any other value tests 1 minus it.
	 */
	private int sentimentClass;
	private int granularity;
	private String streamId;
	private transient OutputCollector collector;
	/**
	 * Window state is transient and lives only in the running task.
	 */
	private transient long windowStart;
	private transient int counted;
	/**
	 * null means no window is open; set back to null after an emit so the next tweet opens one.
	 */
	private transient ArrayList<String> tweets;
	private transient ArrayList<KAFDocument> annotations;

	public void setParameterClassificationThreshold(double threshold) {
		this.threshold = threshold;
	}

	public void setParameterSentimentClass(int sentimentClass) {
		this.sentimentClass = sentimentClass;
	}

	/**
	 * @param granularity the length of a window in seconds
	 */
	public void setParameterTimeSeriesGranularity(int granularity) {
		this.granularity = granularity;
	}

	public SubTopologyOutput createSubTopology(TopologyBuilder builder, Config config, String namespace,
			String inputComponent, String streamId) {
		this.streamId = streamId;
		String name = namespace + "." + getClass().getSimpleName();
		// One task with global grouping sends every tweet of the stream to a single instance, so
		// one window state sees them all.
		builder.setBolt(name, this, 1).globalGrouping(inputComponent, streamId);
		return new SubTopologyOutput(name);
	}

	/**
	 * Called once from prepare, before any execute; subclasses build their model here.
	 */
	protected abstract void load();

	/**
	 * @return the probability of sentiment class 1 (positive)
	 */
	protected abstract double positive(String text);

	protected static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		// Lower-cases before matching: "Great phone!" gives great and phone.
		for (Matcher m = WORD.matcher(text.toLowerCase()); m.find();) {
			words.add(m.group());
		}
		return words;
	}

	/**
	 * Reads a classpath resource as UTF-8 lines; names are absolute, starting with /.
	 */
	protected static List<String> lines(String resource) {
		return new BufferedReader(new InputStreamReader(SentimentAnaylsisTopology.class.getResourceAsStream(resource),
				StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
	}

	@SuppressWarnings("rawtypes")
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
		load();
	}

	@Override
	public void execute(Tuple tuple) {
		Status status = ((FSentimentAnalysis.IFSentimentAnalysisInput) tuple.getValue(0)).getStatus();
		// in epoch seconds, rounded down to a multiple of granularity
		long window = status.getCreatedAt().getTime() / 1000 / granularity * granularity;
		// Only a later window closes the open one; a tweet with an earlier window joins the open
		// window.
		if (tweets != null && window > windowStart) {
			// Share of counted tweets: 2 of 4 gives 0.5; the list is nonempty because a window
			// opens with the tweet that starts it.
			collector.emit(streamId, new Values(new SentimentAnalysisOutput(streamId, windowStart,
					(double) counted / tweets.size(), tweets.size()), tweets, annotations));
			tweets = null;
		}
		if (tweets == null) {
			windowStart = window;
			counted = 0;
			tweets = new ArrayList<String>();
			annotations = new ArrayList<KAFDocument>();
		}
		String text = status.getText();
		double probability = positive(text);
		// Class 0 with probability 0.3 tests 0.7 >= threshold.
		if ((sentimentClass == 1 ? probability : 1 - probability) >= threshold) {
			counted++;
		}
		tweets.add(text);
		// Each annotation keeps the text with its case and one word form per match at its
		// character offset.
		KAFDocument annotation = new KAFDocument("en", "v1.naf");
		annotation.setRawText(text);
		for (Matcher m = WORD.matcher(text); m.find();) {
			annotation.newWF(m.start(), m.group(), 1);
		}
		annotations.add(annotation);
		// Acks only after the state is updated; an exception in positive leaves the tuple unacked.
		collector.ack(tuple);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Field order must match the Values emitted in execute: output, texts, annotations.
		declarer.declareStream(streamId, new Fields("sentimentTimeseries", "tweets", "annotations"));
	}
}
