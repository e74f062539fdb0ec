/*
 * Holds one leaderboard entry: a name with either a single integer score or, through setScores, an
 * array of score strings.
 */
package org.welletra.net.items;

import java.io.Serializable;

public class BestPlayersItem implements Serializable {
	private String name;
	private int score;
	private String[] scores;
	private static final long serialVersionUID = 2186270535094859703L;
	
	public String[] getScores(){return this.scores;}
	// a single character is one score, otherwise a comma-separated list
	public void setScores(String score){
		// Length decides, not content: "7" sets score to 7, while "12" or "3,9" fill scores and
		// leave score unchanged, which is 0 when built from a string.
		if(score.length() == 1){
			this.score = Integer.parseInt(score);
		}else{
			this.scores = score.split(",");
		}
		
		
	}
	
	public String getName(){return this.name;}
	public void setName(String name){this.name = name;}
	
	public int getScore(){return this.score;}
	public void setScore(int score){this.score = score;}
	
	public BestPlayersItem(String name,int score){
		this.name = name;
		this.score = score;
	}
	
	public BestPlayersItem(String name,String score){
		this.name = name;
		this.setScores(score);
	}
	
	public BestPlayersItem(){
		this.name = "";
		this.score = 0;
	}
}
