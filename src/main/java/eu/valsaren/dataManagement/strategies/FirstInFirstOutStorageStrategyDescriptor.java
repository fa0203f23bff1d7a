package eu.valsaren.dataManagement.strategies;

/**
 * Values are kept in the order they were written.
 */
public enum FirstInFirstOutStorageStrategyDescriptor implements IStorageStrategyDescriptor {
	INSTANCE
}
