package com.calvodex.sdpod.v3api.workflow;

import java.util.Optional;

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
