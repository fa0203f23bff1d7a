/*
 * Pairs a storage strategy, fixed at construction, with a storage support that subclasses provide.
 */
package eu.valsaren.dataManagement.storage;

import eu.valsaren.dataManagement.storage.support.IStorageSupport;
import eu.valsaren.dataManagement.strategies.IStorageStrategyDescriptor;

public abstract class AbstractStorageTable {
	protected final IStorageStrategyDescriptor strategy;

	protected AbstractStorageTable(IStorageStrategyDescriptor strategy) {
		this.strategy = strategy;
	}

	public abstract IStorageSupport getStorageSupport();
}
