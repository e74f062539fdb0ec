package org.welletra.engine2d;

import android.content.Context;

/**
 * View and game sizes plus the context. Game.bootstrap fills them once and publishes them as
 * sSystemRegistry.contextParameters. reset() does nothing, so the values persist.
 */
public class ContextParameters extends BaseObject {
	// The width of the view
	public int viewWidth;
	// The height of the view
	public int viewHeight;
	// Scale of game width to view width
	public float viewScaleX;
	// Scale of game height to view height
	public float viewScaleY;
	// The width of the game
	public int gameWidth;
	// The height of the game
	public int gameHeight;
	// The difficulty of the game
	public int difficulty;
	// Support for VBOs
	public boolean supportsVBOs;
	// Support For OES call
	public boolean supportsDrawTexture;
	// Application context
	public Context context;

	@Override
	public void reset() {
	}

}
