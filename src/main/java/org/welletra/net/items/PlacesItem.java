/*
 * Pairs a game type with an int that JSONParser fills with a place or, from getScore, a score;
 * (-1,-1) marks a reply containing null.
 */
package org.welletra.net.items;

import java.io.Serializable;

public class PlacesItem implements Serializable {
	private int place;
	private int game;
	
	private static final long serialVersionUID = 8380325899600237196L;
	
	public int getPlace(){return this.place;}
	public void setPlace(int place){this.place = place;}
	public int getGame(){return this.game;}
	public void setGame(int game){this.game = game;}
	public PlacesItem(int place,int game){
		this.place = place;
		this.game = game;
	}
	public PlacesItem(){
		this.place = 0;
		this.game = -1;
	}
}
