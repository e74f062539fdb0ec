package com.welletra.tarabanyafree.utils;

/**
 * State of one achievement: STATE_CLOSE (0) while locked, STATE_OPEN once unlocked.
 */
public class State {

	public static final int STATE_CLOSE = 0;
	public static final int STATE_OPEN = 1;

	private final int state;

	public State(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
