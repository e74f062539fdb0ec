package org.welletra.engine2d;

import android.os.Bundle;
import android.os.Message;

import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Игровая механика
 *
 */
public class MusicGame extends GameComponent {
	public static final String TAG = MusicGame.class.getSimpleName();
	
	public static final int BORDER = -15;	// граница действия
	public static final int END = -40;		// конец действий
	
	public static final float SPEED = 1.4f;	// скорость движения объекта
	/**
	 * Not final: init doubles it whenever the given best score reaches (COUNT+1)*(COUNT/2), and it
	 * stays doubled for later games.
	 */
	public static int COUNT = 10;	// количество волн/объектов
	
	public static final int TIME = 4;	// время между вызовами
	/**
	 * Reset to SPEED by init and multiplied by 1.2 on every level change; it also widens the hit
	 * window in hit.
	 */
	public static float speed = SPEED;	// скорость движения объекта
		
	private static MusicGame instance;	// инстанс класса
	
	private static int score = 0;				// общий счет
	private static int count_press = 0;			// серия нажатий подряд
	
	public static ArrayList<ButtonAction> btn_array = new ArrayList<ButtonAction>(); // кнопки-действия (волны)
	
	public static boolean isStartMusic = false;	// флаг начал ли игрок
	
	private int btn_count = COUNT; // оставшееся количество волн/объектов
	private int level = 1; 		// текущий игровой уровень (сложность игры)
	private int time = TIME;	// время между вызовами
	
	private float current_time = 0;		// текущее время ожидания
	
	private boolean gameStart = false;	// флаг начала игры
	
	private boolean isCreateObject = false; // флаг создан ли объект
		
	public MusicGame() {
        LogSystem.i(TAG, "MusicGame()");
        
        // The stored best score may already double COUNT before the first game.
        init(TarabanyaActivity.getInstance().getBestScore());
	}
	
	/**
	 * Добавление кнопки-действия (новой волны)
	 */
    public void addBtn() {
        LogSystem.i(TAG, "addBtn()");
        
        // Arms the end check in calculateBtn, so an empty list before the first button does not
        // end the game.
        gameStart = true;
        
        // update decrements btn_count before calling this, so indices run 0..COUNT-1; with COUNT
        // 10 the first call sees btn_count 9 and gets index 0.
        ButtonAction btn = new ButtonAction(COUNT - btn_count - 1);	// создание новой кнопки
		btn_array.add(btn);
    	
		GameObjectManager manager = sSystemRegistry.gameObjectManager;
		GameObject game = new GameObject();
		
		game.getPosition().set(btn.getX(), btn.getY());
		
		RenderComponent btnRender = new RenderComponent();
		btnRender.setPriority(SortConstants.FOREGROUND_OBJECT);
		btn.setRenderComponent(btnRender);
		btnRender.setCameraRelative(false);
		
		game.add(btn);
		game.add(btnRender);
		
		manager.add(game);
		btn.setObject(game);
    }
        
	/**
	 * Возвращение кнопки-действия из списка по заданному индексу
	 */
    public static ButtonAction getButtonAction(int index) {
		// Linear search by index; returns null before that button is created or after it is
		// removed.
		Iterator<ButtonAction> iter = btn_array.iterator();
		
		while (iter.hasNext()) {
			ButtonAction action = iter.next();
			
			if (action.getIndex() == index)	return action;
		}
		
		return null;
    }
	
	/**
	 * Возвращение списка всех кнопок-действий
	 */            
    public ArrayList<ButtonAction> getBtnArray() {
        LogSystem.i(TAG, "getBtnArray()");
        
        return btn_array;
    }
      
	/**
	 * Расчёт новой общей суммы игры
	 */
    public void calculateScore() {
        LogSystem.i(TAG, "calculateScore(score = " + score + ")");
        
        score += count_press;
    }
    
	/**
	 * Увеличение серии нажатий (очков)
	 */
    public void increesePress() {
        LogSystem.i(TAG, "increesePress(count_press = " + count_press + ")");
        
        count_press++;
    }
            
	/**
	 * Возвращение строки общей суммы игры
	 */
    public static String getScore() {
        LogSystem.i(TAG, "getScore(score = " + score + ")");
        
    	// Pads to four digits: 7 gives "0007", 42 gives "0042"; 1000 and above are returned as
    	// they are.
    	String score_str = "";
    	
    	if (score < 10) {
    		score_str = "000" + score; 
    	} else if (score >= 10 && score < 100){
    		score_str = "00" + score;
    	} else if (score >= 100 && score < 1000){
    		score_str = "0" + score;
    	} else {
    		score_str = "" + score;
    	}
    	
    	return score_str;
    }
    
	/**
	 * Возвращение числу общей суммы игры
	 */
    public static int getIntScore() {
        return score;
    }
            
	/**
	 * Возвращение скорости
	 */
    public float getSpeed() {
        return speed;
    }
            
	/**
	 * Возвращение текущей серии очков
	 */
    public static String getCountPress() {
        return "x" + count_press;
    }
	
	/**
	 * Обнуление серии
	 */
    public void clearPress() {
        LogSystem.i(TAG, "clearPress()");
        
    	count_press = 0;
    }
	
    /**
	 * Возвращение времени ожидания последующих вызовов
	 */
    public int getTime() {
        LogSystem.i(TAG, "getTime(time = " + time + ")");
    	
    	return time;
    }
	
	/**
	 * Расчёт инициализирующих данных (скорости, времени и пр.) игры
	 */
    public void calculateGame() {
        LogSystem.i(TAG, "calculateGame()");
        
    	// Integer division: levels 1 to 4 give spawn intervals of 4, 2, 1 and 1.
    	time = TIME / level;
    	// Compounds on the current value, so passing through all levels ends at 1.4 × 1.2³ ≈ 2.42.
    	speed *= 1.2;
    }
	
	/**
	 * Определяет попала ли игровая кнопка между призовой зоной или нет
	 */
    public static void hit(int type) {
        LogSystem.i(TAG, "hit(type = " + type + ")");
    	
        boolean hit = false;
        
		Iterator<ButtonAction> it = btn_array.iterator();

		// Stops at the first matching button, so one press scores at most one button.
		while(it.hasNext() && !hit) {

			// Переменная для доступа к текущему элементу
			ButtonAction ba = it.next();
			// The window widens with speed: at the starting speed 1.4 it spans y from -16.4 to
			// 31.4.
			if (ba.getType() == type && 
					ba.getY() <= (30.0f + speed) && 
					ba.getY() >= (BORDER - speed)) {
				
				hit = true;
				
				// начисляем очки
				count_press++;
				score += count_press;

                ba.setCondition(ButtonAction.CONDITION_BTN_3);
			}
		}
		
		// A press that matches no button resets the streak.
		if (!hit) {
			count_press = 0;
		}
		
		// Установим количество очков
		setScore();
    }
	
	/**
	 * Расчёт объектов-действий 
	 */
    public void calculateBtn() {
		Iterator<ButtonAction> it = btn_array.iterator();
		
		// Проходим по всем созданным объектам, чтобы уничтожить их
		while(it.hasNext()) {
			// Переменная для доступа к текущему элементу
			ButtonAction ba = it.next();
			// Защита на выход за границы экрана
			if(ba.getY() < END) {
				// Уничтожить объект когда он выйдет за границы экрана
				GameObjectManager manager = sSystemRegistry.gameObjectManager;
				manager.remove(ba.getObject());
				// Удаляем в упровочном массиве
				it.remove();
			}
		}
		
		// закончили создавать и удалять кнопки, следовательно можно закончить игру
		if (btn_array.size() == 0 && gameStart) {
			gameStart = false;
			
			finish(true);
		}
    }

    /**
     * Проверяет закончилась ли игра
     */
    public boolean isFinish() {
    	return btn_count == 0 && btn_array.size() == 0;
    }
	
	@Override
	public void update(float timeDelta, BaseObject parent) {
		if (isStartMusic) {
			
			// Уровень (сложность), тогда идёт расчёт дальнейших констант внутри игры
			calculateLevel();
			
			// расчёт объектов-действий
			calculateBtn();

			// проверка на время создания нового объекта относительно его количеству
			current_time += timeDelta;
			
			if (current_time > time) {
				// Reset to zero rather than reduced by the interval, so the overshoot of this
				// frame is dropped.
				current_time = 0;
				
				// After the last button the timer keeps running without spawning.
				if (btn_count != 0) {
					btn_count--;
					
					addBtn();
				}
			}
		}
	}
	
	/**
	 * Расчёт игрового уровня
	 */
	public void calculateLevel() {
		
		int lvl = level;
		
		// With COUNT 10: btn_count 7 to 10 is level 1, 5 to 6 level 2, 3 to 4 level 3, 0 to 2
		// level 4.
		if (btn_count <= COUNT*0.6 && btn_count >= COUNT*0.5) {
			level = 2;
		} else if (btn_count < COUNT*0.5 && btn_count >= COUNT*0.3) {
			level = 3;
		} else if (btn_count < COUNT*0.3 && btn_count >= 0) {
			level = 4;
		} else {
			level = 1;
		}
		
		// Recalculates only on a change of level, because calculateGame compounds speed.
		if (lvl != level) {
			calculateGame();
		}
	}
	
	/**
	 * Инициализация игры
	 */
	public void init(int best_score) {
        LogSystem.i(TAG, "init(best_score = " + best_score + ")");
    	
    	// если лучший счёт большей чем количество длины, то увеличиваем длину
    	if (best_score >= (COUNT+1)*(COUNT/2)) {
    		COUNT *= 2;
    	}
		
        LogSystem.i(TAG, "COUNT = " + COUNT);
        
    	this.btn_count = COUNT; // оставшееся количество волн/объектов
    	
		score = 0;
		count_press = 0;
		
    	// A new list replaces the old one; a list obtained earlier from getBtnArray remains the
    	// old instance.
    	btn_array = new ArrayList<ButtonAction>(); // кнопки-действия (волны)
		
		this.level = 1;		// текущий игровой уровень (сложность игры)
		this.time = TIME;	// время между вызовами
		
		// Integer half of the interval, so the first button comes after half the usual wait.
		this.current_time = time/2;		// текущее время ожидания
		speed = SPEED;
		
		this.gameStart = false;		// флаг начала игры
	}
			
	/**
	 * Установим количество очков
	 */
    public static void setScore() {
        // Sends text such as "0042 x3" under the key "score" with message code 16; the handler
        // must use the same key and code.
        String score = getScore() + " " + getCountPress(); 
        
		Message msg = TarabanyaActivity.getInstance().getHandler().obtainMessage();
		Bundle b = new Bundle();
		b.putString("score", score);
		msg.what = Constants.MSG_SET_SCORE;
		msg.setData(b);
		TarabanyaActivity.getInstance().getHandler().sendMessage(msg);
    }
        
	/**
	 * Получение уникального объекта (возвращение инстанса)
	 */
    public static GameObject getObject() {
		// Each call wraps the same singleton in a new GameObject.
		GameObject game = new GameObject();
		
		MusicGame mg = MusicGame.getInstance();
		
		game.add(mg);
		mg.setCreateObject(true);
		
		return game;
    }
        
	/**
	 * Проверяет создан ли объект 
	 */
    public boolean isCreateObject() {
        return isCreateObject;
    }
            
	/**
	 * Устанавливает флаг isCreateObject
	 */
    public void setCreateObject(boolean isCreateObject) {
        this.isCreateObject = isCreateObject;
    }
    
    /**
     * Получение уникального объекта (возвращение инстанса)
     */
    public static MusicGame getInstance() {
    	
    	if (instance == null) {
    		instance = new MusicGame();
    	}
    	
		return instance;
    }
        
	/**
	 * Конец игры. Публиация старнице результатов, отчищаем массив.
	 */
    public static void finish(boolean isEnd) {
    	// With isEnd false only the buttons are cleared and the game reset; no result message is
    	// sent.
    	if (isEnd) {
	    	isStartMusic = false;
	    	
	    	TarabanyaActivity.getInstance().getRestrictsSystem().setClick(false);
	    	
			Message msg = TarabanyaActivity.getInstance().getHandler().obtainMessage();
			Bundle b = new Bundle();
			// Read here, before init below resets score to zero.
			b.putInt("score",  MusicGame.getIntScore());
			msg.what = Constants.MSG_FINISH_MUSIC_GAME;
			msg.setData(b);
			TarabanyaActivity.getInstance().getHandler().sendMessage(msg);

    	}

		Iterator<ButtonAction> it = btn_array.iterator();
		
		// Проходим по всем созданным объектам, чтобы уничтожить их
		while(it.hasNext()) {
			// Переменная для доступа к текущему элементу
			ButtonAction ba = it.next();
			
	    	// уничтожаем объект
			GameObjectManager manager = sSystemRegistry.gameObjectManager;
			manager.remove(ba.getObject());
		}

        btn_array.clear();
    	
    	// Passes this game's score, not the stored best, so COUNT doubles on the last result.
    	instance.init(score);
	}
}
