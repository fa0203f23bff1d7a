/*
 * Storage back end that accepts one value per call of write.
 */
package eu.valsaren.dataManagement.storage.support;

public interface IStorageSupport {

	void write(Object value);
}
