/*
 * Terminal bolt that writes each sentiment time-series result to two HBase tables. The whole
 * result object goes to the table named at construction, and a tab-separated text line goes to a
 * table whose name is that name with "2" appended. Connections are opened in prepare or lazily in
 * execute when absent, and disconnected in cleanup. Each tuple is then emitted as three strings
 * and acked, or failed when the write path throws.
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
import eu.valsaren.dataManagement.storage.hbase.HBaseStorageSupport;
import eu.valsaren.families.inf.IFSentimentAnalysis;

import java.util.Map;

public class HBaseOutputBolt extends BaseRichBolt {
	private static final long serialVersionUID = 224834340927733624L;
	private OutputCollector collector;
	/**
	 * Table that receives the full result object; created in prepare or on the first execute.
	 */
	HBaseStorageSupport table;
	/**
	 * Table that receives the text line, named tableName plus "2"; created only in execute.
	 */
	HBaseStorageSupport table2;
	String tableName = "not defined";

	public HBaseOutputBolt(String tableName) {
		this.tableName = tableName;
	};

	@SuppressWarnings("rawtypes")
	public void prepare(Map stormConf, TopologyContext context,
			OutputCollector collector) {
		this.collector = collector;
		try {
			if (table == null) {
				// Exceptions are printed and swallowed, and execute creates the object again only
				// if the field is still null.
				table = new HBaseStorageSupport(tableName);
				 table.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void execute(Tuple tuple) {
		// These creations and connects sit outside the try, so an exception here leaves execute
		// without failing the tuple.
		if (table == null) {
			table = new HBaseStorageSupport(tableName);
			 table.connect();
		}
		if (table2 == null) {
			table2 = new HBaseStorageSupport(tableName+"2");
			 table2.connect();
		}
		try {
			String timeseries = "";
			String tweetsList = "";
			String annotationsList = "";
			// The field must hold the concrete SentimentAnalysisOutput. Any other value is caught
			// below, and the tuple is then failed.
			IFSentimentAnalysis.IIFSentimentAnalysisOutput results = (SentimentAnalysisOutput) tuple
					.getValueByField("sentimentTimeseries");
			timeseries += results.getSymbolId()+"\t";
			timeseries += results.getTimestamp()+"\t";
			timeseries += results.getValue()+"\t";
			timeseries += results.getVolume()+"\n";

			// Row keys are "SentiOutput" plus the current milliseconds, read separately for each
			// table, so the two rows can get different keys.
			table2.doWrite("SentiOutput"+System.currentTimeMillis(),  timeseries);
			table.doWrite("SentiOutput"+System.currentTimeMillis(),  results);
			
			// tweetsList and annotationsList stay empty here; they fill the same three output
			// fields that OutputBolt declares.
			collector.emit(new Values(timeseries, tweetsList, annotationsList));
			collector.ack(tuple);
		} catch (Exception e) {

			e.printStackTrace();
			collector.fail(tuple);
		}

	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		System.out.println("declareOutputFields");
		declarer.declare(new Fields("output", "tweets", "annotations"));
	}

	public Map<String, Object> getComponentConfiguration() {
		System.out.println("getComponentConfiguration");
		return super.getComponentConfiguration();
	}

	public void cleanup() {
		System.out.println("cleanup");
		if (table != null)
			table.disconnect();
		if (table2 != null)
			table2.disconnect();
		super.cleanup();
	};
}
