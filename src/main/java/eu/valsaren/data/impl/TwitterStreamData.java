/*
 * Holds the abstract tweet source, whose parameters are set through setters before connect; a
 * caller then connects, polls getData1 for tweets and getData2 for symbols, and finally
 * disconnects.
 */
package eu.valsaren.data.impl;

import eu.valsaren.data.inf.ITwitterStreamData;

import java.io.IOException;

import twitter4j.TwitterException;

public class TwitterStreamData {

	/**
	 * A source of tweets, set by its parameters before connect.
	 */
	public abstract static class TwitterStreamingDataSource {
		protected String tweetDirectory;
		protected boolean adjustTimeToNow;
		protected boolean readLoops;
		protected boolean runLocally;
		/**
		 * 1 by default; the file source divides gaps between tweet times by it, so larger values
		 * replay faster.
		 */
		protected double speedFactor = 1;

		public void setParameterTweetDirectory(String tweetDirectory) {
			this.tweetDirectory = tweetDirectory;
		}

		public void setParameterAdjustTimeToNow(boolean adjustTimeToNow) {
			this.adjustTimeToNow = adjustTimeToNow;
		}

		public void setParameterReadLoops(boolean readLoops) {
			this.readLoops = readLoops;
		}

		public void setParameterRunLocally(boolean runLocally) {
			this.runLocally = runLocally;
		}

		public void setParameterSpeedFactor(double speedFactor) {
			this.speedFactor = speedFactor;
		}

		public abstract void connect() throws IOException;

		public abstract ITwitterStreamData.ITwitterStreamData1Output getData1() throws TwitterException;

		public abstract ITwitterStreamData.ITwitterStreamData2Output getData2();

		public abstract void disconnect() throws IOException;
	}
}
