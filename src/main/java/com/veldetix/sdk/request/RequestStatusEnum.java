/*
 * Status flags kept in an EnumSet by RequestStatuses, which starts empty.
 */
package com.veldetix.sdk.request;

enum RequestStatusEnum {
	ERROR, CANCELED;
}
