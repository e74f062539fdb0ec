/*
 * Holds mutable flags for click and game state: a click flag, a click count, whether a game has
 * started, whether this is the first time, and whether play is paused. A new instance starts
 * paused and first, with no clicks and no game.
 */
package com.welletra.tarabanyafree.utils;

public class RestrictsSystem {
	public static final int MAX_COUNT_CLICK = 3;
	private boolean isClick;
    private int countClick;
    private boolean isStartGame;
    private boolean isFirst;
    
    private boolean isPause;
    
    public RestrictsSystem() {
    	isClick = false;
        countClick = 0;
        isStartGame = false;
        isFirst = true;
        
        isPause = true;
    }
    
    public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isFirst()  {
        return isFirst;
    }
    
    public void setFirst(boolean flag) {
        isFirst = flag;
    }
    
    public boolean isClick() {
        return isClick;
    }
    
    public void setClick(boolean flag) {
    	LogSystem.e("Resctricts", "setClick:: " + flag);
        isClick = flag;
    }
   
    public int getCountClick() {
    	return countClick;
    }
    
    public void setCountClick(int count_click) {
    	countClick = count_click;
    }

    public void increaseCountClick() {
        countClick++;
    }
    
    public void clearCountClick() {
        countClick = 0;
    }
    
    public boolean isStartGame() {
        return isStartGame;
    }
    
    public void setStartGame(boolean isStartGame) {
        this.isStartGame = isStartGame;
    }
    
    public boolean isOffense() {
        // Becomes true once the count reaches MAX_COUNT_CLICK: after three increaseCountClick
        // calls from zero, it stays true until clearCountClick or setCountClick lowers the count.
        return (countClick >= MAX_COUNT_CLICK);
    }
}
