/*
 * Storm spout that replays tweets from a file source and emits each one, wrapped as a sentiment
 * analysis input, on the configured stream. open builds the file streaming source from the
 * constructor settings and connects it. On its first call, nextTuple emits the source's symbol
 * data on the configuration stream. After that, each call polls one tweet and emits it, filtered
 * by case-insensitive keyword match when keywords are set. close disconnects the source.
 */
package eu.valsaren.testSubTopology;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;

import eu.valsaren.data.impl.TwitterStreamData.TwitterStreamingDataSource;
import eu.valsaren.data.inf.ITwitterStreamData;
import eu.valsaren.data.stream.source.TwitterFileStreaming;
import eu.valsaren.families.imp.FSentimentAnalysis;

import java.util.Map;

public class TwitterDoubleStreamSpout extends BaseRichSpout {
	private static final long serialVersionUID = 3188867013620053529L;
	private SpoutOutputCollector collector = null;
	/**
	 * Created and connected in open; nextTuple and close both use it.
	 */
	private  TwitterStreamingDataSource  twitterStreaming;
	private ITwitterStreamData.ITwitterStreamData1Output tweet = null;
	private String[] keywords;
	Thread pulser = null;
	/**
	 * Cleared on the first nextTuple call, so the configuration tuple is sent only once per spout
	 * instance.
	 */
	boolean first_run = true;
	private String dataPath;
	private boolean adjusttonow;
	private double speedFactor;
	private boolean local;
	/**
	 * Passed to the source as a flag; the test driver sets it true only when more than one read
	 * loop is requested.
	 */
	private boolean readLoops;
	private String streamId;
	public TwitterDoubleStreamSpout(String streamId,String dataPath, boolean local, boolean adjusttonow, double speedFactor, boolean readLoops ){
		this.dataPath=dataPath;
		this.local=local;
		this.adjusttonow=adjusttonow;
		this.speedFactor= speedFactor;
		this.readLoops=readLoops;
		this.streamId=streamId;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void open(Map conf, TopologyContext context,
			SpoutOutputCollector collector) {
		this.collector = collector;
		// set up the file based tweet source

		
		try {

			// Setup errors are printed and swallowed, so the spout still opens and later failures
			// surface in nextTuple.
			twitterStreaming = new TwitterFileStreaming();
			twitterStreaming.setParameterTweetDirectory(dataPath);
			twitterStreaming.setParameterAdjustTimeToNow(adjusttonow);
			twitterStreaming.setParameterReadLoops(readLoops);
			twitterStreaming.setParameterRunLocally(local);
			twitterStreaming.setParameterSpeedFactor(speedFactor);
			twitterStreaming.connect();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void nextTuple() {
		// the symbol configuration is emitted once before the first tweet
		if (first_run) {
			first_run = false;
			ITwitterStreamData.ITwitterStreamData2Output data2 = twitterStreaming.getData2();
			// This emit is outside the try below, so an exception from getData2 leaves nextTuple.
			// first_run is already false by then, so the configuration is not tried again.
			collector.emit("configurationStream", new Values(data2));

		}
		try {

			// Null means no tweet is ready; the call returns without emitting, and Storm calls
			// again later.
			ITwitterStreamData.ITwitterStreamData1Output data = twitterStreaming.getData1();
			if (data == null) {
				return;
			} else
				tweet = data;
			if (keywords == null) {
				// no filter set: emit every tweet
				emitTweet(tweet);
			} else {
				// Keywords are checked in order, with both sides lower-cased; for example, keyword
				// "iPhone" matches the text "new IPHONE". A tweet that matches no keyword is
				// dropped.
				for (String keyword : keywords) {
					if (tweet.getStatus().getText().toLowerCase()
							.contains(keyword.toLowerCase())) {
						// emit the tweet once if any keyword matches
						emitTweet(tweet);
						return;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The emit carries no message id, so Storm does not track these tuples and ack or fail are not
	 * called for them. A null tweet still produces an input, just with no status set.
	 */
	private synchronized void emitTweet(ITwitterStreamData.ITwitterStreamData1Output tweet) {
		FSentimentAnalysis.IFSentimentAnalysisInput input = new FSentimentAnalysis.IFSentimentAnalysisInput();

		if (tweet != null) {

			input.setStatus(tweet.getStatus());
		}
		collector.emit(streamId, new Values(input));

	}

	@Override
	public void ack(Object msgId) {
		super.ack(msgId);
	}

	@Override
	public void fail(Object msgId) {
		super.fail(msgId);
	}

	@Override
	public void close() {
		super.close();
		try {
			twitterStreaming.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Map<String, Object> getComponentConfiguration() {
		return super.getComponentConfiguration();
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
	
		// Each stream carries one field; the configuration stream holds the source's symbol data
		// under allSymbols.
		declarer.declareStream(streamId, new Fields("IIFSentimentAnalysisOutput"));
		declarer.declareStream("configurationStream", new Fields("allSymbols"));

	}

	/**
	 * @return the keywords
	 */
	public String[] getKeywords() {
		return keywords;
	}

	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

}
