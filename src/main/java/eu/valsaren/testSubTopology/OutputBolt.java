/*
 * Terminal bolt that turns each sentiment result into a tab-separated time-series line, prints it,
 * and appends it with a date prefix to a file. It then emits the line together with the joined
 * tweets and annotations as three strings. The file writer is opened on the first tuple and closed
 * in cleanup. Any exception in execute fails the tuple.
 */
package eu.valsaren.testSubTopology;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnalysisOutput;
import eu.valsaren.families.inf.IFSentimentAnalysis;

import ixa.kaflib.KAFDocument;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OutputBolt extends BaseRichBolt {
	private OutputCollector collector;
	private static final long serialVersionUID = 4896669174997566924L;
	/**
	 * Opened on the first execute with the non-appending FileWriter constructor, so an existing
	 * file is overwritten.
	 */
	FileWriter fw ;
	
	File towrite ;
	public OutputBolt(File towrite){
		this.towrite=towrite;
	};
	
	
	@SuppressWarnings("rawtypes")
	public void prepare(Map stormConf, TopologyContext context,
			OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void execute(Tuple tuple) {
		try{
		String timeseries="";
		String tweetsList="";
		String annotationsList="";
		// Needs the concrete SentimentAnalysisOutput. Any failure in this block is caught, and the
		// tuple is then failed.
		IFSentimentAnalysis.IIFSentimentAnalysisOutput results=(SentimentAnalysisOutput)tuple.getValueByField("sentimentTimeseries");
		timeseries+=results.getSymbolId()+"\t";
		timeseries+=results.getTimestamp()+"\t";
		timeseries+=results.getValue()+"\t";
		timeseries+=results.getVolume()+"\n";

		// If opening fails, the error is only printed and fw stays null. The write below then
		// throws and fails the tuple, and the next tuple tries to open the file again.
		if (fw == null) {
			try {
				fw = new FileWriter(towrite);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	

		// The tweets field must hold an ArrayList of strings; each string becomes one line of
		// tweetsList.
		ArrayList<String> tweets=(ArrayList<String> )tuple.getValueByField("tweets");
		for(String tweet:tweets){
			tweetsList+=tweet+"\n";
		}
		
		
		// Each annotation document is rendered with toString, one document per line.
		ArrayList<KAFDocument> annotations=(ArrayList<KAFDocument> )tuple.getValueByField("annotations");
		for(KAFDocument tweet_annotations:annotations){
			annotationsList+=tweet_annotations.toString()+"\n";
		}
		
		
		System.out.print(new Date()+":\t");
		System.out.println(timeseries);
		// Flushing after every line keeps the file current even if cleanup never runs.
		fw.write(new Date()+"\t"+timeseries);
		fw.flush();
		System.out.println("-----------------------");
		collector.emit(new Values(timeseries,tweetsList,annotationsList));
		collector.ack(tuple);
		}catch(Exception e){
			  e.printStackTrace();  
			  collector.fail(tuple);
		}
	
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declare(new Fields("output", "tweets", "annotations"));
	}

	public Map<String, Object> getComponentConfiguration() {
		return super.getComponentConfiguration();
	}

	public void cleanup() {
		try {
			if (fw != null)
				fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.cleanup();
	};
}
