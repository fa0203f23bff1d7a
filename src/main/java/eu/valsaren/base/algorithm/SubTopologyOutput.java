/*
 * Carries the name under which createSubTopology registered its bolt.
 */
package eu.valsaren.base.algorithm;

public class SubTopologyOutput {
	private String boltName;

	public SubTopologyOutput(String boltName) {
		this.boltName = boltName;
	}

	public String getBoltName() {
		return boltName;
	}
}
