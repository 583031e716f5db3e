/*
 * Callback contract for a synchronization's maximum progress, current progress, state changes and
 * unauthorized access; SimpleSynchroProgressListener lets callers override only the callbacks they
 * need.
 */
package com.teldelor.demo.tools;

public abstract class SynchroProgressListener {
	/**
	 * Public and mutable; it starts at zero and nothing in this class sets it.
	 */
	public long contentLength = 0;

	public enum SynchroState {
		Unknown,
		Download,
		PrepareData,
		PrepareDB,
		Finish,
		TryToRepeat,
		NoInternet
	}

	public abstract void synchroProgressMax(int max);

	public abstract void synchroProgress(int progress);

	public abstract void synchroChangeState(SynchroState state);

	public abstract void synchroUnauthorizedAccess();

	public static class SimpleSynchroProgressListener extends SynchroProgressListener {
		@Override public void synchroProgressMax(int max) { }
		@Override public void synchroProgress(int progress) { }
		@Override public void synchroChangeState(SynchroState state) { }
		@Override public void synchroUnauthorizedAccess() { }
	}
}
