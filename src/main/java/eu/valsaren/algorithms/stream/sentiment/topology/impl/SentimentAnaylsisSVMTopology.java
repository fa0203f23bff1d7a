/*
 * Trains a linear SVM when the bolt is prepared and scores tweets with it for the base class's
 * windowing. load reads the labelled lines, grows a shared word vocabulary by calling nodes in
 * learning mode, and trains the model. positive later maps text through the same vocabulary
 * without learning, so words unseen in training are dropped, then reads the probability of label 1
 * from the model's estimates. load must run before positive, since both fields are transient and
 * start null.
 */
package eu.valsaren.algorithms.stream.sentiment.topology.impl;

import eu.valsaren.algorithms.stream.sentiment.topology.inf.SentimentAnaylsisTopology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * Sentiment sub-topology with a linear SVM (C-SVC with probability estimates) over a bag of
 * lower-cased words, trained on the labelled tweets of sentimentTraining.txt when prepared.
 */
public class SentimentAnaylsisSVMTopology extends SentimentAnaylsisTopology {
	private static final long serialVersionUID = 1L;
	/**
	 * Word to feature index, numbered from 1 in order of first appearance in the training text;
	 * transient, so load rebuilds it in each worker.
	 */
	private transient Map<String, Integer> vocabulary;
	private transient svm_model model;

	@Override
	protected void load() {
		vocabulary = new HashMap<String, Integer>();
		List<String> lines = lines("/sentimentTraining.txt");
		svm_problem problem = new svm_problem();
		problem.l = lines.size();
		problem.y = new double[problem.l];
		problem.x = new svm_node[problem.l][];
		for (int i = 0; i < problem.l; i++) {
			// each line is a label, a tab and the text
			String[] line = lines.get(i).split("\t", 2);
			// Each line must hold a tab, or line[1] does not exist.
			problem.y[i] = Double.parseDouble(line[0]);
			problem.x[i] = nodes(line[1], true);
		}
		svm_parameter parameter = new svm_parameter();
		parameter.svm_type = svm_parameter.C_SVC;
		parameter.kernel_type = svm_parameter.LINEAR;
		parameter.C = 1;
		parameter.eps = 0.001;
		parameter.cache_size = 16;
		// probability = 1 makes svm_train fit the probability model that svm_predict_probability
		// needs in positive.
		parameter.probability = 1;
		// An empty print function silences libsvm's training output.
		svm.svm_set_print_string_function(s -> {
		});
		model = svm.svm_train(problem, parameter);
	}

	private svm_node[] nodes(String text, boolean learn) {
		// The TreeSet drops repeated words and sorts indices ascending for libsvm's sparse
		// vectors; each present word gets value 1, so the vector marks presence, not counts.
		TreeSet<Integer> indices = new TreeSet<Integer>();
		for (String word : words(text)) {
			Integer index = vocabulary.get(word);
			if (index == null && learn) {
				// A new word takes the next index: with two words known, a third gets 3.
				vocabulary.put(word, index = vocabulary.size() + 1);
			}
			if (index != null) {
				indices.add(index);
			}
		}
		svm_node[] nodes = new svm_node[indices.size()];
		int i = 0;
		for (int index : indices) {
			nodes[i] = new svm_node();
			nodes[i].index = index;
			nodes[i++].value = 1;
		}
		return nodes;
	}

	@Override
	protected double positive(String text) {
		double[] estimates = new double[2];
		svm.svm_predict_probability(model, nodes(text, false), estimates);
		// estimates follows the order of model.label, so label 1's probability is at 0 when it
		// came first and at 1 otherwise; labels {0, 1} give estimates[1].
		return estimates[model.label[0] == 1 ? 0 : 1];
	}
}
