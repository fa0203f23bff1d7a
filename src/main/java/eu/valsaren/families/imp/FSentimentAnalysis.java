/*
 * Wraps a tweet status as the serializable tuple value that the sentiment bolt reads from field 0.
 */
package eu.valsaren.families.imp;

import java.io.Serializable;

import twitter4j.Status;

public class FSentimentAnalysis {

	public static class IFSentimentAnalysisInput implements Serializable {
		private static final long serialVersionUID = 1L;
		private Status status;

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}
	}
}
