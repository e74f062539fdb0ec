/*
 * Holds a game's score and level on both the player and server side, plus a direct flag that
 * starts false and is changed only through setDirect.
 */
package org.welletra.net.items;

import java.io.Serializable;

public class SyncItem implements Serializable {
	private int scorePlayer;
	private int scoreServer;
	private int levelPlayer;
	private int levelServer;
	private boolean direct;
	private int game;
	private static final long serialVersionUID = -8923029129037488174L;
	
	public boolean isDirect() {
		return direct;
	}
	public void setDirect(boolean direct) {
		this.direct = direct;
	}
	public int getScorePlayer() {
		return scorePlayer;
	}
	public void setScorePlayer(int scorePlayer) {
		this.scorePlayer = scorePlayer;
	}
	public int getScoreServer() {
		return scoreServer;
	}
	public void setScoreServer(int scoreServer) {
		this.scoreServer = scoreServer;
	}
	public int getLevelPlayer() {
		return levelPlayer;
	}
	public void setLevelPlayer(int levelPlayer) {
		this.levelPlayer = levelPlayer;
	}
	public int getLevelServer() {
		return levelServer;
	}
	public void setLevelServer(int levelServer) {
		this.levelServer = levelServer;
	}
	public int getGame() {
		return game;
	}
	public void setGame(int game) {
		this.game = game;
	}
	/**
	 * Argument order differs from field order: game, player score, player level, server score,
	 * server level; JSONParser.getSync passes zeros for the player pair.
	 */
	public SyncItem(int game, int scorePlayer, int levelPlayer, int scoreServer, int levelServer){
		this.scorePlayer = scorePlayer;
		this.scoreServer = scoreServer;
		this.levelPlayer = levelPlayer;
		this.levelServer = levelServer;
		this.game = game;
		this.direct = false;
	}
	
}
