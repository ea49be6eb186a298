/*
 * Lifecycle phases in order; AFRequestHandler decodes them by ordinal, so reordering changes how
 * messages decode.
 */
package com.veldetix.sdk.request;

enum RequestPhaseEnum {
	INITIATED, IN_PROGRESS, FINISHED
}
