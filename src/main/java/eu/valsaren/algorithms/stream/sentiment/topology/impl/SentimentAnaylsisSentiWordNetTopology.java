package eu.valsaren.algorithms.stream.sentiment.topology.impl;

import eu.valsaren.algorithms.stream.sentiment.topology.inf.SentimentAnaylsisTopology;

import java.util.HashMap;
import java.util.Map;

/**
 * Sentiment sub-topology with the lexicon SentiWordNet.txt: POS, ID, PosScore, NegScore, SynsetTerms
 * as word#sense and Gloss, tab separated.
 */
public class SentimentAnaylsisSentiWordNetTopology extends SentimentAnaylsisTopology {
	private static final long serialVersionUID = 1L;
	/**
	 * Per word: the sums of its senses' PosScores and NegScores, and its senses.
	 */
	private transient Map<String, double[]> lexicon;

	@Override
	protected void load() {
		lexicon = new HashMap<String, double[]>();
		for (String line : lines("/SentiWordNet.txt")) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t");
			for (String term : fields[4].split(" ")) {
				double[] scores = lexicon.computeIfAbsent(term.substring(0, term.indexOf('#')), k -> new double[3]);
				scores[0] += Double.parseDouble(fields[2]);
				scores[1] += Double.parseDouble(fields[3]);
				scores[2]++;
			}
		}
	}

	/**
	 * The words' PosScores, averaged over their senses, over their PosScores and NegScores; 0.5 when none has a score.
	 */
	@Override
	protected double positive(String text) {
		double pos = 0;
		double neg = 0;
		for (String word : words(text)) {
			double[] scores = lexicon.get(word);
			if (scores != null) {
				pos += scores[0] / scores[2];
				neg += scores[1] / scores[2];
			}
		}
		return pos + neg == 0 ? 0.5 : pos / (pos + neg);
	}
}
