package com.welletra.tarabanyafree.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welletra.tarabanyafree.R;

/**
 * Класс UI, отслеживающий все элементы не игрового экрана
 */
public class UISystem {

    public static final int COUNT_TYPE_BUTTON_ACTION = 4;			// счетчик типов кнопок действия
    public static final int COUNT_CONDITION_BUTTON_ACTION = 3;		// счетчик состояний (переменных) кнопки действия

    private ImageView btn_carrots;										// кнопка морковь
    private ImageView btn_butterfly;									// кнопка бабочка
    private ImageView btn_batut;										// кнопка батут
    private ImageView btn_music;										// кнопка музыка
    private ImageView btn_background;								    // кнопка задник (картон)
    private ImageView btn_sorry;										// кнопка извинения
    private ImageView btn_condition;									// кнопка комфорта (переменных)
    private ImageView btn_menu;											// кнопка меню
    private ImageView btn_music_1;										// кнопка музыка 1
    private ImageView btn_music_2;										// кнопка музыка 2
    private ImageView btn_music_3;										// кнопка музыка 3
    private ImageView btn_music_4;										// кнопка музыка 4
    private LinearLayout layout_music;									// layout с кнопками музыка
    private LinearLayout layout;										// layout со всем кроме кнопками музыка

    /**
     * Indexed [type][condition], 4 by 3. type selects music button 1 to 4, and condition is 0 to
     * 2.
     */
    private int[][] image_misic_array = new int[COUNT_TYPE_BUTTON_ACTION][COUNT_CONDITION_BUTTON_ACTION];	// картинки

    private int musicIconWidth;											// ширина кнопки музыки
    private int typeDrops = 0;

    /**
     * Конструктор - инициализация кнопок
     *
     * @param	activity	Activity, отслеживающий кнопки
     * @param	listener	TouchListener, отслеживающий нажатия
     */
    public UISystem (final Activity activity, View.OnTouchListener listener)
    {
        // findViewById returns null for ids missing from the activity's current content view. The
        // view must be set before construction, or the setOnTouchListener calls below throw
        // NullPointerException.
        btn_carrots = (ImageView)activity.findViewById(R.id.btn_carrots);
        btn_butterfly = (ImageView)activity.findViewById(R.id.btn_butterfly);
        btn_batut = (ImageView)activity.findViewById(R.id.btn_batut);
        btn_music = (ImageView)activity.findViewById(R.id.btn_music);
        btn_background = (ImageView)activity.findViewById(R.id.btn_background);
        btn_sorry = (ImageView)activity.findViewById(R.id.btn_sorry);
        btn_condition= (ImageView)activity.findViewById(R.id.btn_condition);
        btn_menu = (ImageView)activity.findViewById(R.id.btn_menu);
        btn_music_1 = (ImageView)activity.findViewById(R.id.btn_music_1);
        btn_music_2 = (ImageView)activity.findViewById(R.id.btn_music_2);
        btn_music_3 = (ImageView)activity.findViewById(R.id.btn_music_3);
        btn_music_4 = (ImageView)activity.findViewById(R.id.btn_music_4);
        layout_music = (LinearLayout)activity.findViewById(R.id.layout_music);
        layout = (LinearLayout)activity.findViewById(R.id.layout);

        // One listener serves all twelve buttons, so it must tell them apart by the view it
        // receives.
        btn_carrots.setOnTouchListener(listener);
        btn_butterfly.setOnTouchListener(listener);
        btn_batut.setOnTouchListener(listener);
        btn_music.setOnTouchListener(listener);
        btn_background.setOnTouchListener(listener);
        btn_sorry.setOnTouchListener(listener);
        btn_condition.setOnTouchListener(listener);
        btn_menu.setOnTouchListener(listener);
        btn_music_1.setOnTouchListener(listener);
        btn_music_2.setOnTouchListener(listener);
        btn_music_3.setOnTouchListener(listener);
        btn_music_4.setOnTouchListener(listener);

        // The width of this decoded icon is taken as the size of every music button.
        // decodeResource scales the bitmap for screen density, so the value is in device pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(ResValuesHelper.getResources(), R.drawable.icon_music_1_1);
        musicIconWidth = bitmap.getWidth();

        initArrayMusic ();
    }

    /**
     * Геттер, возвращающий иконку для кнопки действий на основе ее типа и состояния
     *
     * @param	type			Тип кнопки
     * @param	numCondition		Номер состояния
     *
     * @return	Иконка
     */
    public int getBitmapMusic (int type, int numCondition)
    {
        // type must be 0 to 3 and numCondition 0 to 2. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return image_misic_array[type][numCondition];
    }

    /**
     * Функция-инициализатор массива картинок, используемых в активных кнопках
     */
    public void initArrayMusic ()
    {
        // Conditions 0 and 2 share the same icon, and condition 1 uses the other one. Swapping one
        // entry changes which states look alike.
        image_misic_array[0][0] = R.drawable.icon_music_1_2;
        image_misic_array[0][1] = R.drawable.icon_music_1_3;
        image_misic_array[0][2] = R.drawable.icon_music_1_2;

        image_misic_array[1][0] = R.drawable.icon_music_2_2;
        image_misic_array[1][1] = R.drawable.icon_music_2_3;
        image_misic_array[1][2] = R.drawable.icon_music_2_2;

        image_misic_array[2][0] = R.drawable.icon_music_3_2;
        image_misic_array[2][1] = R.drawable.icon_music_3_3;
        image_misic_array[2][2] = R.drawable.icon_music_3_2;

        image_misic_array[3][0] = R.drawable.icon_music_4_2;
        image_misic_array[3][1] = R.drawable.icon_music_4_3;
        image_misic_array[3][2] = R.drawable.icon_music_4_2;
    }

    /**
     * Сеттер, устанавливающий иконку кнопки комфорта
     *
     * @param bit иконка
     */
    public void changeBtnConditionImage (Bitmap bit)
    {
        btn_condition.setImageBitmap(bit);
        btn_condition.invalidate();
    }

    /**
     * Сеттер видимости капель, ничего не делает
     *
     * @param vis видимость
     */
    public void setVisibilityDrops (int vis)
    {

    }

    public void calculateDrops ()
    {
    }

    /**
     * Сеттер, устанавливающий иконку кнопки задника (картона)
     *
     * @param pos позиция задника
     */
    public void setVisibleBtnFon (int pos)
    {
        // Position 0 shows icon_metla, and positions 1 to 6 show icon_lock. Any other value leaves
        // the current icon unchanged.
        switch (pos)
        {
            case 0:
                btn_background.setImageResource(R.drawable.icon_metla);
                break;
            case 1:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            case 2:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            case 3:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            case 4:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            case 5:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            case 6:
                btn_background.setImageResource(R.drawable.icon_lock);
                break;
            default:
                break;
        }
    }

    /**
     * Сеттер, устанавливающий видимость кнопки извинений
     *
     * @param vis видимость
     */
    public void setVisibilityBtnSorry (int vis)
    {
        btn_sorry.setVisibility(vis);
    }

    public void setTextMusicScore(String score)
    {}

    /**
     * Сеттер, устанавливающий конопкам активность
     *
     * @param enabled если true, то можно нажимать
     */
    public void setEnabledImage (boolean enabled)
    {
        // The batut and four music buttons are not touched here and keep their enabled state.
        btn_carrots.setEnabled(enabled);
        btn_butterfly.setEnabled(enabled);
        btn_music.setEnabled(enabled);
        btn_menu.setEnabled(enabled);
        btn_sorry.setEnabled(enabled);
        btn_condition.setEnabled(enabled);
        btn_background.setEnabled(enabled);
    }

    public int getSizeBtnMusic ()
    {
        return musicIconWidth;
    }

    /**
     * Returns the parent's left plus the button's left, i.e. the button's x inside the parent's
     * own container. Both values are 0 before layout has run, and an unknown type returns 0. The
     * cast requires each button's parent to be a LinearLayout, or ClassCastException is thrown.
     */
    public int getXMusic (int type)
    {
        int x = 0;
        switch (type)
        {
            case 0: x = ((LinearLayout)btn_music_1.getParent()).getLeft()+btn_music_1.getLeft();
                break;
            case 1: x = ((LinearLayout)btn_music_2.getParent()).getLeft()+btn_music_2.getLeft();
                break;
            case 2: x = ((LinearLayout)btn_music_3.getParent()).getLeft()+btn_music_3.getLeft();
                break;
            case 3: x = ((LinearLayout)btn_music_4.getParent()).getLeft()+btn_music_4.getLeft();
                break;
        }
        return x;
    }

    /**
     * Сеттер, устанавливающий видимость layout`у с кнопками музыки
     *
     * @param vis_music видимость layout`а, где клавиши музыки
     * @param vis_other видимость остального layout`а, клавиш меню и переменных
     */
    public void setVisibilityMusicLayout (int vis_music, int vis_other)
    {
        // Takes View visibility constants. The menu and condition buttons follow vis_other
        // together with layout.
        layout_music.setVisibility(vis_music);
        layout.setVisibility(vis_other);
        btn_menu.setVisibility(vis_other);
        btn_condition.setVisibility(vis_other);
    }

    /**
     * Leaves layout_music as it is. Only the sorry button gets its own visibility.
     */
    public void setVisibilityOffenceLayout (int vis_sorry, int vis_other)
    {
        layout.setVisibility(vis_other);
        btn_menu.setVisibility(vis_other);
        btn_condition.setVisibility(vis_other);
        btn_sorry.setVisibility(vis_sorry);
    }

    public int getTypeDrops() {
        return typeDrops;
    }

    public void setTypeDrops(int typeDrops) {
        this.typeDrops = typeDrops;
    }
}
