/*
 * Storm bolt that reads a sentiment analysis output from field 0 of each incoming tuple. It
 * re-emits that output on dataManagementStream, writes it through a storage support object and
 * then acks the tuple. The storage support comes from the intermediary storage manager in prepare,
 * using a fixed pipeline name, a fixed location and the shared first-in-first-out strategy, so
 * prepare must run before execute. A marker string is written once when the storage is set up.
 * Signals are received but do nothing.
 */
package eu.valsaren.testSubTopology;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import eu.valsaren.common.signal.BaseSignalBolt;
import eu.valsaren.dataManagement.DataManager;
import eu.valsaren.dataManagement.storage.AbstractStorageTable;
import eu.valsaren.dataManagement.storage.support.IStorageSupport;
import eu.valsaren.dataManagement.strategies.FirstInFirstOutStorageStrategyDescriptor;
import eu.valsaren.dataManagement.strategies.IStorageStrategyDescriptor;
import eu.valsaren.families.inf.IFSentimentAnalysis;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data management element that forwards sentiment analysis results and writes them
 * to the intermediary storage.
 */
public class DataManagementDataManagementElement extends BaseSignalBolt {

    /**
     * The logger instance.
     */
    static final Logger logger = Logger.getLogger(DataManagementDataManagementElement.class);

    /**
     * The collector used to emit tuples.
     */
    OutputCollector _collector;

    /**
     * The stream identifier of the output stream.
     */
    private static String streamId = "dataManagementStream";
    /**
     * Storage writer set in prepare and null before then; execute writes every forwarded value
     * through it.
     */
    private IStorageSupport support;

    /**
     * Creates a data management component.
     * 
     * @param name the name of the bolt
     * @param namespace the namespace of the bolt
     */
    public DataManagementDataManagementElement(String name, String namespace) {
        super(name, namespace);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare(Map map, TopologyContext topologyContext, OutputCollector collector) {
        // Prints the configuration size and each key to standard output before the superclass
        // prepare runs.
        System.out.println("map size " + map.size());
        for (Object key : map.keySet()) {
            System.out.println(key.toString());
        }
        super.prepare(map, topologyContext, collector);
        String pipelineName = "PriorityPip";
        String location = "hBase-l3s2";

        IStorageStrategyDescriptor storageStrategy = FirstInFirstOutStorageStrategyDescriptor.INSTANCE;
        // Looks up the table for the fixed pipeline and location; the strategy passed is the
        // single shared FIFO descriptor instance.
        AbstractStorageTable table = DataManager.INTERMEDIARY_STORAGE_MANAGER.getTable(pipelineName, location,
                storageStrategy);

        support = table.getStorageSupport();
        support.write("testing");

        _collector = collector;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Tuple tuple) {
        System.out.println("writing a tupel ");
        IFSentimentAnalysis.IIFSentimentAnalysisOutput iTuple = (IFSentimentAnalysis.IIFSentimentAnalysisOutput) tuple.getValue(0);
        // The emit is anchored on the input tuple so the new tuple is tracked against it. It
        // happens before the storage write, so if the write throws, the value has already been
        // forwarded and the ack below is never reached.
        _collector.emit(streamId, tuple, new Values(iTuple));
        support.write(iTuple);
        _collector.ack(tuple);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
        // One field per tuple, holding the sentiment output object itself.
        declarer.declareStream(streamId, new Fields("IIHBaseDataManagementOutput"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSignal(byte[] message) {

    }

}
