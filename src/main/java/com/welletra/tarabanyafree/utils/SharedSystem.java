package com.welletra.tarabanyafree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.media.Record;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Класс системы SharedPreference, отслеживающий сохранение и загрузку параметров
 */
public class SharedSystem {

    public static final String TAG = SharedSystem.class.getSimpleName();

    /**
     * This is the preferences file name, and the keys below name the stored entries. Renaming
     * either makes old saved values unreachable, so they fall back to their defaults.
     */
    public static final String PREF_NAME = "Tarabanya Free";				// название SharedPreference
    public static final String PREF_KEY_RATE = "rate";
    public static final String PREF_KEY_BACKGROUND = "background";			// Параметр - позиция фона
    public static final String PREF_KEY_SCORE = "score";					// Параметр - лучший счет на уровне
    public static final String PREF_KEY_SETTINGS = "settings";			// Параметр - установки
    public static final String PREF_KEY_COND_FOOD = "food_condition";		// Параметр - переменная сытости
    public static final String PREF_KEY_COND_COMMUNICATION = "communication_condition";	// Параметр - переменная общения
    public static final String PREF_KEY_COND_ENTERTAINMENT = "entertainment_condition";	// Параметр - переменная развлечений
    public static final String PREF_KEY_COUNT_MUSIC = "count";			// Параметр - количество прослушанных композиций
    public static final String PREF_KEY_DAY = "day";						// Параметр - запись текущего дня, для подсчета очков здоровья
    public static final String PREF_KEY_OTHER_GAMES = "other_games";

    private int rate;
    private int position;									// позиция задника (картона)
    private int best_score;									// лучший счет
    private int settings_lp; 								// количество очков здоровья
    private int condition_food;								// переменная сытости
    private int condition_comm;								// переменная общения
    private int condition_enter;							// переменная развлечений
    private int music_count;								// количество прослушанных композиций
    private String date;									// текущий день, для подсчета очков зыдоровья для перового входа
    private String other_games;

    public String getOther_games() {
        return other_games;
    }

    /**
     * Unlike most setters, this one persists immediately.
     */
    public void setOther_games(String other_games) {
        this.other_games = other_games;
        saveOtherGames();
    }

    /**
     * Конструктор - насыщения SharedPreference из сохраненных данных, но если первый вход в игру, то SharedPreference инициализируется параметрами по умолчанию
     */
    public SharedSystem() {

        // If loadData() throws anywhere, init() overwrites every field with the same defaults. The
        // object is therefore fully set either way, even when loading stopped partway through.
        try {
            loadData();						// Загрузка данных из SharedPreference
        } catch (Exception e) {
            init();							// Инициализация теки и данных (первый вход)
        }
    }

    /**
     * Геттер параметра - текущий день, для подсчета очков зыдоровья для перового входа
     *
     * @return
     */
    public String getDate() {
        return date;
    }

    /**
     * Cеттер параметра - текущий день, для подсчета очков зыдоровья для перового входа
     *
     * @param date
     */
    public void setDate(String date) {
        // Memory only: this and the other plain setters need a later save() call to be stored.
        this.date = date;
    }

    /**
     * Геттер параметра - позиция задника (картона)
     *
     * @return
     */
    public int getPosition() {
        return position;
    }

    /**
     * Cеттер параметра - позиция задника (картона)
     *
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Геттер параметра - лучший счет
     *
     * @return
     */
    public int getBest_score() {
        return best_score;
    }

    /**
     * Cеттер параметра - лучший счет
     *
     * @param best_score
     */
    public void setBest_score(int best_score) {
        this.best_score = best_score;
    }

    /**
     * Геттер параметра - количество прослушанных композиций
     *
     * @return
     */
    public int getMusic_count() {
        return music_count;
    }

    /**
     * Cеттер параметра - количество прослушанных композиций
     *
     * @param music_count
     */
    public void setMusic_count(int music_count) {
        this.music_count = music_count;
    }

    /**
     * Геттер параметра - переменная сытости
     *
     * @return
     */
    public int getCondition_food() {
        return condition_food;
    }

    /**
     * Сеттер параметра - переменная сытости
     *
     * @param condition
     */
    public void setCondition_food(int condition) {
        this.condition_food = condition;
    }

    /**
     * Геттер параметра - переменная общения
     *
     * @return
     */
    public int getCondition_comm() {
        return condition_comm;
    }

    /**
     * Сеттер параметра - переменная общения
     *
     * @param condition
     */
    public void setCondition_comm(int condition) {
        this.condition_comm = condition;
    }

    /**
     * Геттер параметра - переменная развлечений
     *
     * @return
     */
    public int getCondition_enter() {
        return condition_enter;
    }

    /**
     * Сеттер параметра - переменная развлечений
     *
     * @param condition
     */
    public void setCondition_enter(int condition) {
        this.condition_enter = condition;
    }

    /**
     * Геттер параметра - установки
     *
     * @return
     */
    public int getSettings_lp() {
        return settings_lp;
    }

    /**
     * Cеттер параметра - установки
     *
     * @param settings_lp
     */
    public void setSettings_lp(int settings_lp) {
        this.settings_lp = settings_lp;
    }

    /**
     * Геттер параметра rate
     *
     * @return
     */
    public int getRate() {
        LogSystem.e("Shared", "getRate::rate = " + rate);
        return rate;
    }

    /**
     * Cеттер параметра rate, сразу сохраняет его
     *
     * @param rate
     */
    public void setRate(int rate) {
        // Persists immediately through saveRate().
        LogSystem.e("Shared", "getRate::rate = " + rate);
        this.rate = rate;
        saveRate();
    }

    /**
     * Загрузка данных из SharedPreference
     *
     * @throws Exception
     */
    public void loadData() throws Exception {
        // load, save, saveRate and saveOtherGames must all open the same file.
        SharedPreferences settings = TarabanyaActivity.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        rate = settings.getInt(PREF_KEY_RATE, 0);
        position = settings.getInt(PREF_KEY_BACKGROUND, 0);														// загрузка параметра позиции задника (картона)
        best_score = settings.getInt(PREF_KEY_SCORE, 0);														// загрузка параметра лучшего счета
        // Each default here must equal the value init() assigns. That way a missing key and a
        // failed load produce the same starting state.
        settings_lp = settings.getInt(PREF_KEY_SETTINGS, Record.DEFAULT_LP);											// загрузка переменной количества очков здоровья
        condition_comm = settings.getInt(PREF_KEY_COND_COMMUNICATION, Condition.DEFAULT_VALUE);	// загрузка переменной общения
        condition_enter = settings.getInt(PREF_KEY_COND_ENTERTAINMENT, Condition.DEFAULT_VALUE);	// загрузка переменной развлечений
        condition_food = settings.getInt(PREF_KEY_COND_FOOD, Condition.DEFAULT_VALUE);				// загрузка переменной сытости
        music_count = settings.getInt(PREF_KEY_COUNT_MUSIC, 10);											// загрузка количества прослушанных композиций
        // Today's date, formatted as two-digit day, month and year separated by dots, using the
        // device's default locale and time zone. It is only used when no day has been stored yet,
        // so the first run counts as today.
        String curDate = (new SimpleDateFormat("dd.MM.yy")).format(new Date());									// загрузка записи текущего дня, для подсчета очков зыдоровья для перового входа
        date = settings.getString(PREF_KEY_DAY, curDate);
        other_games = settings.getString(PREF_KEY_OTHER_GAMES, "");
    }

    /**
     * Инициализация теки и данных (первый вход)
     */
    public void init() {
        LogSystem.e("Shared", "init");
        // init() only sets fields in memory. Nothing reaches storage until save() runs.
        rate = 0;
        position = 0;
        best_score = 0;
        settings_lp = Record.DEFAULT_LP;
        condition_comm = Condition.DEFAULT_VALUE;
        condition_enter = Condition.DEFAULT_VALUE;
        condition_food = Condition.DEFAULT_VALUE;
        music_count = 10;
        other_games = "";
        date = (new SimpleDateFormat("dd.MM.yy")).format(new Date());
    }

    /**
     * Сохранение данных в SharedPreference
     */
    public void save() {
        // All ten keys go into one editor, so they are stored together. commit() writes
        // synchronously on the calling thread. Any exception is dropped, which leaves the
        // previously stored values in place.
        try {
            SharedPreferences settings = TarabanyaActivity.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(PREF_KEY_RATE, rate);
            editor.putInt(PREF_KEY_BACKGROUND, position);
            editor.putInt(PREF_KEY_SCORE, best_score);
            editor.putInt(PREF_KEY_SETTINGS, settings_lp);
            editor.putInt(PREF_KEY_COND_COMMUNICATION, condition_comm);
            editor.putInt(PREF_KEY_COND_ENTERTAINMENT, condition_enter);
            editor.putInt(PREF_KEY_COND_FOOD, condition_food);
            editor.putInt(PREF_KEY_COUNT_MUSIC, music_count);
            editor.putString(PREF_KEY_DAY, date);
            editor.putString(PREF_KEY_OTHER_GAMES, other_games);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Writes only other_games. Other changed fields stay in memory until save().
     */
    public void saveOtherGames() {
        try {
            SharedPreferences settings = TarabanyaActivity.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREF_KEY_OTHER_GAMES, other_games);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Сохранение параметра rate
     */
    public void saveRate() {
        // Writes only rate. Other changed fields stay in memory until save().
        try {
            SharedPreferences settings = TarabanyaActivity.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(PREF_KEY_RATE, rate);
            editor.commit();
        } catch (Exception e) {
        }
    }

}
