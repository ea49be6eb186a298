/*
 * Tracks a request's lifecycle phase, beginning at INITIATED; start moves it to IN_PROGRESS and
 * finish moves it to FINISHED.
 */
package com.veldetix.sdk.request;

import android.os.Message;

import com.veldetix.sdk.etc.AFPhase;

class RequestPhase extends AFPhase<AFRequest, RequestPhaseEnum> {

	public RequestPhase(AFRequest owner) {
		super(owner, RequestPhaseEnum.INITIATED);
	}

	/**
	 * Sends the owner's request handler, if one is set, a message whose what is the new phase's
	 * ordinal and whose obj is the request, which AFRequestHandler then decodes.
	 */
	protected void onPhaseChanged(RequestPhaseEnum oldPhase,
			RequestPhaseEnum newPhase) {
		super.onPhaseChanged(oldPhase, newPhase);

		if (owner.requestHandler != null) {
			Message message = new Message();
			message.obj = owner;
			message.what = newPhase.ordinal();

			owner.requestHandler.sendMessage(message);
		}
	}

	public void start() {
		setPhase(RequestPhaseEnum.IN_PROGRESS);
	}

	public boolean isInProgress() {
		return isPhase(RequestPhaseEnum.IN_PROGRESS);
	}

	public void finish() {
		setPhase(RequestPhaseEnum.FINISHED);
	}

	public boolean isFinished() {
		return isPhase(RequestPhaseEnum.FINISHED);
	}
}
