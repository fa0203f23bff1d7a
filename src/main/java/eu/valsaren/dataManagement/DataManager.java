/*
 * Caches one storage table per pipeline and location, creating on the first request an HBase
 * support named after the pipeline and connecting it. getTable is synchronized, so concurrent
 * callers share one connection per key.
 */
package eu.valsaren.dataManagement;

import eu.valsaren.dataManagement.storage.AbstractStorageTable;
import eu.valsaren.dataManagement.storage.hbase.HBaseStorageSupport;
import eu.valsaren.dataManagement.storage.support.IStorageSupport;
import eu.valsaren.dataManagement.strategies.IStorageStrategyDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * One storage table per pipeline and location; every location is an HBase with a table per pipeline.
 */
public class DataManager {
	public static final DataManager INTERMEDIARY_STORAGE_MANAGER = new DataManager();
	private final Map<String, AbstractStorageTable> tables = new HashMap<String, AbstractStorageTable>();

	public synchronized AbstractStorageTable getTable(String pipeline, String location,
			IStorageStrategyDescriptor strategy) {
		// Two locations of one pipeline get separate entries and connections to the same HBase
		// table; the strategy of the first call for a key is kept and later ones are ignored.
		return tables.computeIfAbsent(pipeline + "@" + location, k -> {
			HBaseStorageSupport support = new HBaseStorageSupport(pipeline);
			support.connect();
			return new AbstractStorageTable(strategy) {
				@Override
				public IStorageSupport getStorageSupport() {
					return support;
				}
			};
		});
	}
}
