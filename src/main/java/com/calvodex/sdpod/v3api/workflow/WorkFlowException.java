package com.calvodex.sdpod.v3api.workflow;

import java.util.Optional;

/**
 * A workflow failure; the exception it carries is thrown to the caller when it is marked so.
 */
public class WorkFlowException extends RuntimeException {
	private final Exception exception;
	private final boolean toBeThrown;

	public WorkFlowException(Exception exception, boolean toBeThrown) {
		super(exception);
		this.exception = exception;
		this.toBeThrown = toBeThrown;
	}

	public boolean hasExceptionToBeThrown() {
		return toBeThrown;
	}

	public Optional<Exception> getException() {
		return Optional.ofNullable(exception);
	}
}
