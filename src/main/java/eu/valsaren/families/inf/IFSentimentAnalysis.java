package eu.valsaren.families.inf;

import java.io.Serializable;

public interface IFSentimentAnalysis {

	/**
	 * One window of the sentiment time series of a symbol.
	 */
	interface IIFSentimentAnalysisOutput extends Serializable {
		String getSymbolId();

		long getTimestamp();

		double getValue();

		int getVolume();
	}
}
