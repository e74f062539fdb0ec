/*
 * Keeps an ordered list of subtitle strings with a cursor that next() and previous() move in a
 * cycle; getSubtitle returns the entry at the cursor, or "" when there is none.
 */
package org.welletra.net.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SubtitleSystem implements Serializable {

	private static final long serialVersionUID = 8272543832545807786L;
	public static final String TAG = SubtitleSystem.class.getSimpleName();

	private ArrayList<String> subtitles = null;

	private int index = 0;

	public SubtitleSystem() {
		subtitles = new ArrayList<String>();
		index = 0;
	}

	public void addSubtitle(String subtitle) {
		subtitles.add(subtitle);
	}

	public int getIndex() {
		return index;
	}

	public String getSubtitle() {
		return index < subtitles.size() && subtitles.size() > 0 ? subtitles
				.get(index) : "";
	}

	public void next() {
		// Wraps around: with 3 entries, moving forward from 2 gives 0.
		index = subtitles.isEmpty() ? 0 : ++index % subtitles.size();
	}

	public void previous() {
		// From 0 it jumps to the last entry, or stays at 0 when the list is empty.
		index = index == 0 ? Math.max(subtitles.size() - 1, 0) : --index % subtitles.size();
	}

}
