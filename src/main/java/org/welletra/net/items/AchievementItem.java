package org.welletra.net.items;

import java.io.Serializable;

/**
 * An achievement number with its status from the server. The pair (-1,-1) marks a reply that
 * contained null.
 */
public class AchievementItem implements Serializable {
	private int achieve;
	private int status;
	private static final long serialVersionUID = -3165044716312384513L;
	
	public int getAchieve(){return this.achieve;}
	public int getStatus(){return this.status;}
	
	public AchievementItem(int achieve,int status){
		this.achieve = achieve;
		this.status = status;
	}
}
