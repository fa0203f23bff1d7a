package eu.valsaren.testSubTopology;

import static eu.valsaren.Recorder.recorder;
import static org.junit.Assert.assertEquals;

import backtype.storm.Testing;
import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.testing.MkTupleParam;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnalysisOutput;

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
	private final SentimentAnalysisOutput output = new SentimentAnalysisOutput("AAPL", 1400000000, 0.5, 12);
	private final List<Object[]> emits = new ArrayList<Object[]>();
	private final OutputCollector collector = new OutputCollector(recorder(IOutputCollector.class, emits));

	/**
	 * @return the values of the table's newest rows, oldest first
	 */
	private static List<Object> newest(String table, int rows) throws Exception {
		List<Object> values = new ArrayList<Object>();
		try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create())) {
			for (Result result : connection.getTable(TableName.valueOf(table)).getScanner(new Scan().setReversed(true).setLimit(rows))) {
				values.add(0, Utils.javaDeserialize(result.value(), Object.class));
			}
		}
		return values;
	}

	@Test
	public void hbaseOutputBoltStoresTheResultAndItsLine() throws Exception {
		HBaseOutputBolt bolt = new HBaseOutputBolt("SentiTest");
		bolt.prepare(null, null, collector);
		MkTupleParam fields = new MkTupleParam();
		fields.setFields("sentimentTimeseries");
		bolt.execute(Testing.testTuple(new Values(output), fields));
		bolt.cleanup();
		String line = "AAPL\t1400000000\t0.5\t12\n";
		assertEquals(Arrays.asList(line, "", ""), emits.get(0)[2]);
		assertEquals(line, newest("SentiTest2", 1).get(0));
		assertEquals(12, ((SentimentAnalysisOutput) newest("SentiTest", 1).get(0)).getVolume());
	}

	@Test
	public void dataManagementElementStoresInWrittenOrder() throws Exception {
		DataManagementDataManagementElement bolt = new DataManagementDataManagementElement("dataManagement", "test");
		bolt.prepare(new HashMap<Object, Object>(), null, collector);
		bolt.execute(Testing.testTuple(new Values(output)));
		assertEquals("dataManagementStream", emits.get(0)[0]);
		List<Object> rows = newest("PriorityPip", 2);
		assertEquals("testing", rows.get(0));
		assertEquals(1400000000, ((SentimentAnalysisOutput) rows.get(1)).getTimestamp());
	}
}
