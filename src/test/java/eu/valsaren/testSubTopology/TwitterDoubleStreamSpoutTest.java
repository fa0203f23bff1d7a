/*
 * Replays a local tweet file through TwitterDoubleStreamSpout from an in-process HDFS cluster and
 * captures each emit with a recording collector. It expects the configuration stream first,
 * carrying the symbol, then status ids 1, 3, 4 and 6 in order.
 */
package eu.valsaren.testSubTopology;

import static eu.valsaren.Recorder.recorder;
import static org.junit.Assert.assertEquals;

import backtype.storm.spout.ISpoutOutputCollector;
import backtype.storm.spout.SpoutOutputCollector;

import eu.valsaren.data.inf.ITwitterStreamData;
import eu.valsaren.families.imp.FSentimentAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.Test;

public class TwitterDoubleStreamSpoutTest {

	@Test
	public void replaysFromHdfsTheConfigurationThenEachTweetWithAKeywordOnce() throws Exception {
		MiniDFSCluster cluster = new MiniDFSCluster.Builder(new Configuration()).build();
		cluster.getFileSystem().copyFromLocalFile(new Path("data/tweets"), new Path("/tweets"));
		TwitterDoubleStreamSpout spout = new TwitterDoubleStreamSpout("AAPL", cluster.getURI() + "/tweets", false, true,
				Double.POSITIVE_INFINITY, false);
		spout.setKeywords(new String[] { "IPAD", "iphone" });
		List<Object[]> emits = new ArrayList<Object[]>();
		// Each ISpoutOutputCollector.emit call is recorded as its argument array, so index 0 is
		// the stream id and index 1 the tuple's value list.
		spout.open(null, null, new SpoutOutputCollector(recorder(ISpoutOutputCollector.class, "emit", emits)));
		// Twenty calls leave room beyond the four expected tweets, so the exact list checked below
		// also rules out repeats.
		for (int i = 0; i < 20; i++) {
			spout.nextTuple();
		}
		spout.close();
		cluster.shutdown();
		assertEquals("configurationStream", emits.get(0)[0]);
		assertEquals(Arrays.asList("AAPL"),
				((ITwitterStreamData.ITwitterStreamData2Output) ((List<?>) emits.get(0)[1]).get(0)).getAllSymbols());
		List<Long> ids = new ArrayList<Long>();
		// Index 0 is the configuration emit, so only the tweet emits are read here.
		for (Object[] emit : emits.subList(1, emits.size())) {
			ids.add(((FSentimentAnalysis.IFSentimentAnalysisInput) ((List<?>) emit[1]).get(0)).getStatus().getId());
		}
		assertEquals(Arrays.asList(1L, 3L, 4L, 6L), ids);
	}
}
