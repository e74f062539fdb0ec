/*
 * Holds three need levels, food, entertainment and communication, as ints on a 0 to 100 scale, and
 * averages them into one common value that getCommonMood sorts into five mood bands.
 * setImageCondition turns the current band into a smiley bitmap and asks the activity's handler to
 * redraw. Levels fall through calculateConditions, either per timer tick or per elapsed day, and
 * change by percentage through increaseCondition and decreaseCondition. Methods that lower a level
 * clamp it at 0 and those that raise it clamp it at 100, while the constructor and setters store
 * values as given.
 */
package com.welletra.tarabanyafree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;

public class Condition {
	
	public static final String TAG = Condition.class.getSimpleName();
	
	public static final int TIMER_CONDITION_CHANGE = 10000;
	public static final int MAX_VALUE = 100;
	public static final int MIN_VALUE = 0;
	public static final int DEFAULT_VALUE = 50;
	
	public enum ConditionType {
		TYPE_CONDITION_FOOD,
		TYPE_CONDITION_ENTERTAINMENT,
		TYPE_CONDITION_COMMUNICATION;
	}
	
	public enum ConditionValue {
        CONDITION_VERY_SADLY,
        CONDITION_SADLY,
        CONDITION_NORMAL,
        CONDITION_HAPPY,
        CONDITION_VERY_HAPPY;
    }
	
	//Condition levels
	private int condition_food;
	private int condition_entertainment;
	private int condition_communication;
	private Bitmap current_mood_image; 
	
	/**
	 * Arguments come in the order communication, entertainment, food, and they are not clamped.
	 */
	public Condition(int communication, int entertainment, int food) {
		condition_food = DEFAULT_VALUE;
		condition_entertainment = DEFAULT_VALUE;
		condition_communication = DEFAULT_VALUE;
		current_mood_image = null;

		condition_communication = communication;
		condition_entertainment = entertainment;
		condition_food = food;		
	}
	
	public Bitmap getCurrentMoodImage() {
		return current_mood_image;
	}
	
	public void setImageCondition() {
		switch (getCommonMood()) {
			case CONDITION_VERY_SADLY:
				current_mood_image = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_smile_very_sadly);
				break;
			case CONDITION_SADLY:
				current_mood_image = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_smile_sadly);
				break;
			case CONDITION_NORMAL:
				current_mood_image = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_smile_normal);
				break;
			case CONDITION_HAPPY:
				current_mood_image = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_smile_happy);
				break;
			case CONDITION_VERY_HAPPY:
				current_mood_image = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_smile_very_happy);
				break;
		}
		
		((TarabanyaActivity) SPActivity.getActivity()).getHandler().sendEmptyMessage(Constants.MSG_CONDITION_INVALIDATE);
	}
	
	/**
	 * calculate common condition
	 */
	private double calculateCommonCondition() {
		// The sum is divided as ints before it is widened, so the result is always a whole number:
		// 50 + 50 + 51 = 151, and 151 / 3 gives 50, returned as 50.0.
		return (condition_communication + condition_entertainment + condition_food) / 3;
	}
	
	/**
	 * get end condition
	 */
	public int getConditionCommon() {
		return (int)calculateCommonCondition();
	}

	/**
	 * get common mood 
	 */
	public ConditionValue getCommonMood() {
		// With MAX_VALUE at 100 this scaling leaves the average unchanged, so levels 70, 60 and 50
		// average 60 and give CONDITION_HAPPY.
		double final_value = calculateCommonCondition() * 100 / MAX_VALUE;
	        
		//Detected mood level
        ConditionValue cur_mood = ConditionValue.CONDITION_NORMAL;
        
        //0-15: Very sadly
        if (final_value < 15) {
        	cur_mood = ConditionValue.CONDITION_VERY_SADLY;
        }
        //15-40: Sadly
        else if (final_value >= 15 && final_value < 40) {
        	cur_mood = ConditionValue.CONDITION_SADLY;
        }
        //40-60: Normal
        else if (final_value >= 40 && final_value < 60) {
        	cur_mood = ConditionValue.CONDITION_NORMAL;
        } 
        //60-85: Happy
        else if (final_value >= 60 && final_value < 85) {
        	cur_mood = ConditionValue.CONDITION_HAPPY;
        }
        //85-100: Very Happy
        else {
        	// Averages above 100 also land here, and only unclamped setter or constructor values
        	// can produce them.
        	cur_mood = ConditionValue.CONDITION_VERY_HAPPY;
        }

        return cur_mood;
    }

	public int getConditionFood() {
		return condition_food;
	}

	/**
	 * setter condition food
	 */
	public void setConditionFood(int condition_food) {
		this.condition_food = condition_food;
	}

	
	public int getConditionEntertainment() {
		return condition_entertainment;
	}

	/**
	 * setter condition entertainment
	 */	
	public void setConditionEntertainment(int condition_entertainment) {
		this.condition_entertainment = condition_entertainment;
	}

	
	public int getConditionCommunication() {
		return condition_communication;
	}

	/**
	 * setter condition communication
	 */
	public void setConditionCommunication(int condition_communication) {
		this.condition_communication = condition_communication;
	}
	
	/**
	 * update condition on each timer tick
	 */
	public void calculateConditions() {
		//change on 1%
		
		condition_communication -= (condition_communication*(0.01));
			
		// The compound assignment above truncates the double back to int, so any level from 1 to
		// 100 loses exactly 1 per tick: 50 becomes 49.5, stored as 49, and 0 stays 0.
		if (condition_communication < MIN_VALUE) {
			condition_communication = MIN_VALUE;
		}
		
		condition_food -= (condition_food*(0.01));
		
		if (condition_food < MIN_VALUE) {
			condition_food = MIN_VALUE;
		}
		
		condition_entertainment -= (condition_entertainment*(0.01));
		
		if (condition_entertainment < MIN_VALUE) {
			condition_entertainment = MIN_VALUE;
		}		
	}
	
	/**
	 * calculate Conditions each day 
	 */
	public void calculateConditions(int num_days) {
		//Day minus from current condition: 5%
		int sub_day = 5;
		// num_days * 5 * 100 / 100 equals num_days * 5, so 3 days takes food from 40 to 25, and 10
		// days takes it to -10, which is clamped to 0.
		condition_food -= num_days*sub_day*100/100; //Decrease food condition
		if (condition_food < MIN_VALUE) {
			condition_food = MIN_VALUE;
		}
		
		condition_communication -= num_days*sub_day*100/100;  //Decrease communication condition
		if (condition_communication < MIN_VALUE) {
			condition_communication = MIN_VALUE;
		}
		
		condition_entertainment -= num_days*sub_day*100/100;//Decrease entertainment condition
		if (condition_entertainment < MIN_VALUE) {
			condition_entertainment = MIN_VALUE;
		}
	}
	
	/**
	 * increase condition 
	 */
	public void increaseCondition(ConditionType type, int percent) {
		
		switch (type) {
			case TYPE_CONDITION_FOOD:
				
				// The step is (100 - level / 2) * percent / 100 in int arithmetic, so lower levels
				// gain more: food 40 at 10 percent gains 8 and becomes 48, while food 90 gains 5
				// and becomes 95.
				condition_food += (MAX_VALUE-condition_food/2)*percent/100;
				
				//Max value
				if (condition_food > MAX_VALUE) {
					condition_food = MAX_VALUE;
				}
				break;
			case TYPE_CONDITION_ENTERTAINMENT:
				
				condition_entertainment += (MAX_VALUE-condition_entertainment/2)*percent/100;
				
				//Max value
				if (condition_entertainment > MAX_VALUE) {
					condition_entertainment = MAX_VALUE;
				}
				break;
			case TYPE_CONDITION_COMMUNICATION:
				
				condition_communication += (MAX_VALUE-condition_communication/2)*percent/100;
				
				//Max value
				if (condition_communication > MAX_VALUE) {
					condition_communication = MAX_VALUE;
				}
				break;
		}
	}
	
	/**
	 * decrease condition 
	 */
	public void decreaseCondition(ConditionType type, int percent) {
		
		switch (type) {
			case TYPE_CONDITION_FOOD:
				
				// Subtracts the same step that increaseCondition adds: food 40 at 10 percent drops
				// to 32, and food 10 at 20 percent loses 19, giving -9, which is clamped to 0.
				condition_food -= (MAX_VALUE-condition_food/2)*percent/100;
				
				//Min value
				if (condition_food < MIN_VALUE) {
					condition_food = MIN_VALUE;
				}
				break;
			case TYPE_CONDITION_ENTERTAINMENT:
				
				condition_entertainment -= (MAX_VALUE-condition_entertainment/2)*percent/100;
				
				//Min value
				if (condition_entertainment < MIN_VALUE) {
					condition_entertainment = MIN_VALUE;
				}
				break;
			case TYPE_CONDITION_COMMUNICATION:
				
				condition_communication -= (MAX_VALUE-condition_communication/2)*percent/100;
				
				//Min value
				if (condition_communication < MIN_VALUE) {
					condition_communication = MIN_VALUE;
				}
				break;
		}	
	}
	
	/**
	 * update condition
	 */
	public void updateCommunicationCondition(int count_time) {
		
		// Counts below 10 change nothing. The bands give 5, 10, 15 or 20 percent, so a count of 35
		// raises communication 40 by 8 to 48.
		if (count_time >= 10 && count_time <= 30) {
			increaseCondition(ConditionType.TYPE_CONDITION_COMMUNICATION, 5);
		} else if (count_time > 30 && count_time <= 40) {
			increaseCondition(ConditionType.TYPE_CONDITION_COMMUNICATION, 10);
		} else if (count_time > 40 && count_time <= 50) {
			increaseCondition(ConditionType.TYPE_CONDITION_COMMUNICATION, 15);
		} else if (count_time > 50) {
			increaseCondition(ConditionType.TYPE_CONDITION_COMMUNICATION, 20);
		}
	}
	
	@Override
	public String toString() {
		// The common value prints as a double, such as 50.0, followed by the mood name.
		String info = "Common condition: " + calculateCommonCondition() + "(" + getCommonMood() + ")";
		info += "\nFood: " + condition_food;
		info += "\nCommunication: " + condition_communication;
		info += "\nEntertainment: " + condition_entertainment;
		
		return info;
	}
}
