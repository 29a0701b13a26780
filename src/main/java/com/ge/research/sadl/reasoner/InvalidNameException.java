package com.ge.research.sadl.reasoner;

/**
 * Thrown when a URI or a name can't be turned into a valid Java name.
 */
public class InvalidNameException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidNameException(String msg) {
		super(msg);
	}
}
