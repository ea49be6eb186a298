/*
 * Holds a request's error and canceled flags in an EnumSet that starts empty; error and cancel
 * switch a flag on, and no method here switches one off.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.etc.AFStatuses;

import java.util.EnumSet;

class RequestStatuses extends AFStatuses<AFRequest, RequestStatusEnum> {

	public RequestStatuses(AFRequest owner) {
		super(owner, EnumSet.noneOf(RequestStatusEnum.class));
	}

	public void error() {
		setOn(RequestStatusEnum.ERROR);
	}

	public boolean isError() {
		return isOn(RequestStatusEnum.ERROR);
	}

	public void cancel() {
		setOn(RequestStatusEnum.CANCELED);
	}

	public boolean isCanceled() {
		return isOn(RequestStatusEnum.CANCELED);
	}
}
