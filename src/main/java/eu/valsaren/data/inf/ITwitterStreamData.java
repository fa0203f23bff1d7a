/*
 * Declares serializable wrappers for one tweet and for the list of symbols found in tweets.
 */
package eu.valsaren.data.inf;

import java.io.Serializable;
import java.util.List;

import twitter4j.Status;

public interface ITwitterStreamData {

	interface ITwitterStreamData1Output extends Serializable {
		Status getStatus();
	}

	/**
	 * All symbols (cashtags) of the tweets.
	 */
	interface ITwitterStreamData2Output extends Serializable {
		List<String> getAllSymbols();
	}
}
