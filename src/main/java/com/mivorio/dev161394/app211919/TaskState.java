/*
 * Five task states: waiting, running, finished, cancelled or failed.
 */
package com.mivorio.dev161394.app211919;

public enum TaskState {
	PENDING, RUNNING, DONE, CANCELLED, ERROR
}
