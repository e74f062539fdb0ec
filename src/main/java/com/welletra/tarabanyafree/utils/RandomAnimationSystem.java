/*
 * Runs a repeating timer that, every 10 seconds, lowers the condition levels by one tick,
 * refreshes the mood image and asks the activity's handler to play an animation. The first start
 * waits only 400 ms before its first tick, and later starts wait a full period.
 */
package com.welletra.tarabanyafree.utils;

import com.welletra.tarabanyafree.TarabanyaActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RandomAnimationSystem{
	
	public static final int TIMER_RANDOM_ANIMATION_FIRST = 400; //Задержка первого срабатывания таймера
	public static final int TIMER_RANDOM_ANIMATION = 10000; //Период таймера случайных действий
	
	private Timer timerRandom; //Таймер случайных действий
	
	private boolean firstRandom;
	
	public RandomAnimationSystem() {
		firstRandom = true;
	}
	
	public void startRandomAnimation() {
		
		TarabanyaActivity.getInstance().getCondition().setImageCondition();

		//Стартуем таймер
		stopRandomAnimation();
		// Cancelling first keeps at most one timer running. A cancelled Timer cannot be scheduled
		// again, so each start creates a new one.
		timerRandom = new Timer();
		TimerTask timerGame = new TimerTask() {
            @Override
            public void run() {
                //Проверка на особенность фрагментов 
            	if ((TarabanyaActivity.getInstance().canGoFunction())  && TarabanyaActivity.getInstance().getSplashFragment() == null) {
            		// Ticks are skipped while canGoFunction is false or a splash fragment exists,
            		// but the timer keeps running.
            		TarabanyaActivity.getInstance().getCondition().calculateConditions();
            		TarabanyaActivity.getInstance().getCondition().setImageCondition();
            		TarabanyaActivity.getInstance().getHandler().sendEmptyMessage(Constants.MSG_ANIMATIONPLAY);
            	}
            }
        };
        timerRandom.scheduleAtFixedRate(timerGame, (firstRandom ? TIMER_RANDOM_ANIMATION_FIRST : TIMER_RANDOM_ANIMATION), TIMER_RANDOM_ANIMATION);
        
        firstRandom = false;
	}
	
	public void stopRandomAnimation() {
		 if (timerRandom != null) {
			 timerRandom.cancel();
		 }
	}
}
