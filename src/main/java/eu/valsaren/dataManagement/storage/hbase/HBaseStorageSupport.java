/*
 * Writes values into an HBase table as Java-serialized cells. connect opens the connection,
 * creates the table if it is missing and opens it; write and doWrite need connect first, and
 * disconnect closes table and connection.
 */
package eu.valsaren.dataManagement.storage.hbase;

import backtype.storm.utils.Utils;

import eu.valsaren.dataManagement.storage.support.IStorageSupport;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Stores Java-serialized values in an HBase table, which connect creates when absent.
 */
public class HBaseStorageSupport implements IStorageSupport {
	/**
	 * Used as both column family and qualifier, so each row holds one cell.
	 */
	private static final byte[] FAMILY = Bytes.toBytes("d");
	private final TableName tableName;
	private Connection connection;
	private Table table;
	/**
	 * Last key issued: microseconds of wall time, or one more than the last key when the clock has
	 * not moved past it.
	 */
	private long lastKey;

	public HBaseStorageSupport(String tableName) {
		this.tableName = TableName.valueOf(tableName);
	}

	public void connect() {
		try {
			connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
			try (Admin admin = connection.getAdmin()) {
				if (!admin.tableExists(tableName)) {
					admin.createTable(TableDescriptorBuilder.newBuilder(tableName)
							.setColumnFamily(ColumnFamilyDescriptorBuilder.of(FAMILY)).build());
				}
			}
			table = connection.getTable(tableName);
		} catch (IOException e) {
			// Wrapped so that callers need no checked exception handling.
			throw new UncheckedIOException(e);
		}
	}

	public void doWrite(String rowKey, Object value) {
		try {
			// Utils.javaSerialize needs a Serializable value.
			table.put(new Put(Bytes.toBytes(rowKey)).addColumn(FAMILY, FAMILY, Utils.javaSerialize(value)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Row keys from the clock, zero padded, grow with each write: first in, first out.
	 */
	public synchronized void write(Object value) {
		// Two writes in millisecond 1400000000000 get 1400000000000000 and 1400000000000001; max
		// keeps keys rising even if the clock steps back.
		lastKey = Math.max(lastKey + 1, System.currentTimeMillis() * 1000);
		// Padding to 19 digits, the width of Long.MAX_VALUE, makes the byte order of keys match
		// their numeric order, so a scan returns write order.
		doWrite(String.format("%019d", lastKey), value);
	}

	public void disconnect() {
		try {
			table.close();
			connection.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
