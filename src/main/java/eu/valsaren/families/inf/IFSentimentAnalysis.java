/*
 * Declares the serializable view of one window of a sentiment time series.
 */
package eu.valsaren.families.inf;

import java.io.Serializable;

public interface IFSentimentAnalysis {

	interface IIFSentimentAnalysisOutput extends Serializable {
		String getSymbolId();

		long getTimestamp();

		double getValue();

		int getVolume();
	}
}
