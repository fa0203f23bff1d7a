/*
 * Checks output bolts and the data management element against an HBase server. Each bolt runs on
 * one tuple with a collector that records emit and ack calls, and stored results are read back
 * from the newest rows of their tables. The assertions fix the emitted line format, the tables
 * written and the order of rows.
 */
package eu.valsaren.testSubTopology;

import static eu.valsaren.Recorder.recorder;
import static org.junit.Assert.assertEquals;

import backtype.storm.Testing;
import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.testing.MkTupleParam;
import backtype.storm.topology.IRichBolt;
import backtype.storm.topology.OutputFieldsGetter;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnalysisOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.junit.Test;

/**
 * Needs the HBase server of stubs/hbase.
 */
public class StorageBoltsTest {
	/**
	 * One window shared by the tests: AAPL, start 1400000000, value 0.5, volume 12.
	 */
	private final SentimentAnalysisOutput output = new SentimentAnalysisOutput("AAPL", 1400000000, 0.5, 12);
	private final List<Object[]> emits = new ArrayList<Object[]>();
	/**
	 * Emit and ack calls both land in emits as argument arrays, in call order.
	 */
	private final OutputCollector collector = new OutputCollector(recorder(IOutputCollector.class, "emit|ack", emits));

	/**
	 * @return the values of the table's newest rows, oldest first
	 */
	private static List<Object> newest(String table, int rows) throws Exception {
		List<Object> values = new ArrayList<Object>();
		try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create())) {
			// A reversed scan with a limit reads the highest keys first; adding at 0 turns them
			// back to oldest first.
			for (Result result : connection.getTable(TableName.valueOf(table)).getScanner(new Scan().setReversed(true).setLimit(rows))) {
				// Each cell holds a Java-serialized value.
				values.add(0, Utils.javaDeserialize(result.value(), Object.class));
			}
		}
		return values;
	}

	/**
	 * Executes the bolt on a tuple, which it must ack after emitting as many values as it declares.
	 */
	private void execute(IRichBolt bolt, Values values, String... names) {
		MkTupleParam fields = new MkTupleParam();
		fields.setFields(names);
		// Cleared so only this bolt's calls count; prepare, execute and cleanup then run in that
		// order.
		emits.clear();
		bolt.prepare(null, null, collector);
		bolt.execute(Testing.testTuple(values, fields));
		bolt.cleanup();
		OutputFieldsGetter declared = new OutputFieldsGetter();
		bolt.declareOutputFields(declared);
		// The first call must be an emit whose values list has as many entries as the default
		// stream declares.
		assertEquals(declared.getFieldsDeclaration().get("default").get_output_fields().size(), ((List<?>) emits.get(0)[2]).size());
		// Exactly one emit and one ack.
		assertEquals(2, emits.size());
	}

	@Test
	public void outputBoltsAckAndHBaseOneStoresTheResultAndItsLine() throws Exception {
		execute(new OutputBolt(File.createTempFile("timeseries", ".out")),
				new Values(output, new ArrayList<>(), new ArrayList<>()), "sentimentTimeseries", "tweets", "annotations");
		execute(new HBaseOutputBolt("SentiTest"), new Values(output), "sentimentTimeseries");
		String line = "AAPL\t1400000000\t0.5\t12\n";
		// emits now holds the second bolt's calls, as execute cleared it: the tab-joined line and
		// two empty strings.
		assertEquals(Arrays.asList(line, "", ""), emits.get(0)[2]);
		// The line is stored in SentiTest2, the output object itself in SentiTest.
		assertEquals(line, newest("SentiTest2", 1).get(0));
		assertEquals(12, ((SentimentAnalysisOutput) newest("SentiTest", 1).get(0)).getVolume());
	}

	@Test
	public void dataManagementElementStoresInWrittenOrder() throws Exception {
		DataManagementDataManagementElement bolt = new DataManagementDataManagementElement("dataManagement", "test");
		bolt.prepare(new HashMap<Object, Object>(), null, collector);
		bolt.execute(Testing.testTuple(new Values(output)));
		// Argument 0 of the first emit is its stream id.
		assertEquals("dataManagementStream", emits.get(0)[0]);
		List<Object> rows = newest("PriorityPip", 2);
		// Of the two newest rows, the older holds testing and the newer the output, showing write
		// order.
		assertEquals("testing", rows.get(0));
		assertEquals(1400000000, ((SentimentAnalysisOutput) rows.get(1)).getTimestamp());
	}
}
