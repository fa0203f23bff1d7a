/*
 * Base bolt holding a name and a namespace, with an empty prepare and an abstract onSignal through
 * which subclasses receive signal messages as raw bytes.
 */
package eu.valsaren.common.signal;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.base.BaseRichBolt;

import java.util.Map;

/**
 * A bolt with a name and a namespace that can be sent signals.
 */
public abstract class BaseSignalBolt extends BaseRichBolt {
	private static final long serialVersionUID = 1L;
	protected String name;
	protected String namespace;

	public BaseSignalBolt(String name, String namespace) {
		this.name = name;
		this.namespace = namespace;
	}

	/**
	 * Does nothing; subclasses that need the collector must override it.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
	}

	public abstract void onSignal(byte[] message);
}
