/*
 * Marker type for storage strategies; it declares no methods.
 */
package eu.valsaren.dataManagement.strategies;

public interface IStorageStrategyDescriptor {
}
