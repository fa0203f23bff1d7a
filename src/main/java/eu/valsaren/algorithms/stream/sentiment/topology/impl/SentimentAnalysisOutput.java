package eu.valsaren.algorithms.stream.sentiment.topology.impl;

import eu.valsaren.families.inf.IFSentimentAnalysis;

/**
 * One window of the sentiment time series: its start in epoch seconds, the share of its tweets
 * counted for the sentiment class, and its number of tweets.
 */
public class SentimentAnalysisOutput implements IFSentimentAnalysis.IIFSentimentAnalysisOutput {
	private static final long serialVersionUID = 1L;
	private String symbolId;
	private long timestamp;
	private double value;
	private int volume;

	public SentimentAnalysisOutput(String symbolId, long timestamp, double value, int volume) {
		this.symbolId = symbolId;
		this.timestamp = timestamp;
		this.value = value;
		this.volume = volume;
	}

	public String getSymbolId() {
		return symbolId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getValue() {
		return value;
	}

	public int getVolume() {
		return volume;
	}
}
