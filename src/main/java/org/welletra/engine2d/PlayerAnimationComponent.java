/*
 * Drives the player sprite as a per-frame state machine: each update reads the player's current
 * action from the game object manager, asks the bound SpriteComponent to play the animation
 * indexed by the matching ActionType ordinal, and then decides the next mState. Idle states hand
 * over to whatever reaction the player's action names. Reaction states return to a mood-dependent
 * idle, taken from the TarabanyaActivity condition, and write that idle back to the player. Dance
 * states chain randomly chosen dances while MusicGame.isStartMusic stays true. Nothing runs until
 * setSprite binds a sprite, and reset unbinds it again.
 */
package org.welletra.engine2d;

import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;

import java.util.Random;

/**
 *
 * Класс компонента анимации игрока. Расчитывает последовательность анимации в
 * зависимости от текущего состояния игрока.
 *
 */
public class PlayerAnimationComponent extends GameComponent {

    /** Данный компонент работает над объектом отображения. */
    private SpriteComponent mSprite;
    /** Текущее состояние анимации. */
    private AnimationState mState;

    /** Текущие варианты анимации. */
    private enum AnimationState {
        /**
         * Constants are only compared by identity, never by ordinal. Each one is reached through a
         * mapping: the five idles through setSpokAnimation (IDLE_NORMAL also through reset),
         * TANEC_1 to TANEC_6 through startAnimation or startMusicAnimation, and every other
         * constant through startAnimation. Every constant also has its own case in update's
         * switch.
         */
        IDLE_NORMAL,
        IDLE_SADLY,
        IDLE_VERY_HAPPY,
        IDLE_VERY_SADLY,
        IDLE_HAPPY,

        /**
         * Reactions leave in one of several ways in update. Some end at their finish but force a
         * LISTEN action back to themselves. Others end at their finish or jump at once to a newly
         * set action. OBIDA waits for RADOST. LISTEN and SPEAK last only while the player's action
         * is unchanged.
         */
        BABOCHKA,
        BATUT,
        GLAZA,
        GOLOVA,
        GRUSHA,
        HAPPY_GOLOVA,
        HAPPY_KAC,
        HAPPY_MAX,
        LISTEN,
        METLA,
        MORKOVKA,
        NOGA_L,
        NOGA_R,
        OBIDA,
        RADOST,
        ROMASHKA,
        ROT,
        SADLY_CHE,
        SADLY_NOGA,
        SADLY_ZEV,
        SMEX,
        SNEG,
        SPEAK,
        /**
         * The dance states loop. When one finishes, startMusicAnimation picks the next dance, and
         * they fall back to an idle only once MusicGame.isStartMusic is false.
         */
        TANEC_1,
        TANEC_2,
        TANEC_3,
        TANEC_4,
        TANEC_5,
        TANEC_6,
        TANEC_START,
        TOP,
        VERY_EST_HOCHY,
        VERY_HAPPY_LYA,
        VERY_HAPPY_NOS,
        VERY_HAPPY_VERT,
        VERY_SADLY_GLAZA,
        VERY_SADLY_VZDOX,
        YDAR,
        YXO,
        YXO_L,
        YXO_R,
    }

    /**
     * Создание экземпляра компонента и определение его фазы выполнения.
     */
    public PlayerAnimationComponent() {
            // Данный компонент должен выполняться в фазе анимации
            setPhase(ComponentPhases.ANIMATION.ordinal());
            // Сбросить состояния
            reset();
    }

    /**
     * Состояние владельца. Нормальное.
     */
    @Override
    public void reset() {
            // Starting in IDLE_NORMAL means the first update with a sprite shows the neutral idle,
            // whatever the mood, and then checks the player's action for a reaction.
            mState = AnimationState.IDLE_NORMAL;
            // Clearing the sprite turns update into a no-op. The constructor calls reset, so a
            // fresh or reset component does nothing until setSprite supplies a sprite.
            mSprite = null;
    }

    /**
     * Начало анимирования
     * @param currentAction
     */
    private void startAnimation(GameObject.ActionType currentAction) {
    	
    	// Each branch copies a non-idle action to the AnimationState of the same name. An IDLE_*
    	// action, or any action without a branch, leaves mState as it was. For example, GLAZA sets
    	// mState to GLAZA, while IDLE_SADLY changes nothing, so an idle keeps playing until a
    	// reaction arrives.
    	if(currentAction == GameObject.ActionType.TANEC_START){
    		// Only mState changes here, never the player's action or the sprite, so the animation
    		// for the new state is first requested on the next update call.
    		mState = AnimationState.TANEC_START;
    	}else if(currentAction == GameObject.ActionType.BABOCHKA){
    		mState = AnimationState.BABOCHKA;
    	}else if(currentAction == GameObject.ActionType.MORKOVKA){
    		mState = AnimationState.MORKOVKA;
    	}else if(currentAction ==GameObject.ActionType.BATUT){
    		mState = AnimationState.BATUT;
    	}else if(currentAction ==GameObject.ActionType.GLAZA){
    		mState = AnimationState.GLAZA;
    	}else if(currentAction ==GameObject.ActionType.GOLOVA){
    		mState = AnimationState.GOLOVA;
    	}else if(currentAction ==GameObject.ActionType.GRUSHA){
    		mState = AnimationState.GRUSHA;
    	}else if(currentAction ==GameObject.ActionType.HAPPY_GOLOVA){
    		mState = AnimationState.HAPPY_GOLOVA;
    	}else if(currentAction ==GameObject.ActionType.HAPPY_KAC){
    		mState = AnimationState.HAPPY_KAC;
    	}else if(currentAction ==GameObject.ActionType.HAPPY_MAX){
    		mState = AnimationState.HAPPY_MAX;
    	}else if(currentAction ==GameObject.ActionType.LISTEN){
    		// LISTEN is mapped like a reaction. From an idle, the state moves to LISTEN, where
    		// update keeps it until the action changes.
    		mState = AnimationState.LISTEN;
    	}else if(currentAction ==GameObject.ActionType.METLA){
    		mState = AnimationState.METLA;
    	}else if(currentAction ==GameObject.ActionType.NOGA_L){
    		mState = AnimationState.NOGA_L;
    	}else if(currentAction ==GameObject.ActionType.NOGA_R){
    		mState = AnimationState.NOGA_R;
    	}else if(currentAction ==GameObject.ActionType.OBIDA){
    		// Once in OBIDA, update leaves it only when the action becomes RADOST, which routes
    		// through this method to the RADOST state.
    		mState = AnimationState.OBIDA;
    	}else if(currentAction ==GameObject.ActionType.RADOST){
    		mState = AnimationState.RADOST;
    	}else if(currentAction ==GameObject.ActionType.ROMASHKA){
    		mState = AnimationState.ROMASHKA;
    	}else if(currentAction ==GameObject.ActionType.ROT){
    		mState = AnimationState.ROT;
    	}else if(currentAction ==GameObject.ActionType.SADLY_ZEV){
    		mState = AnimationState.SADLY_ZEV;
    	}else if(currentAction ==GameObject.ActionType.SADLY_CHE){
    		mState = AnimationState.SADLY_CHE;
    	}else if(currentAction ==GameObject.ActionType.SADLY_NOGA){
    		mState = AnimationState.SADLY_NOGA;
    	}else if(currentAction ==GameObject.ActionType.SMEX){
    		mState = AnimationState.SMEX;
    	}else if(currentAction ==GameObject.ActionType.SNEG){
    		mState = AnimationState.SNEG;
    	}else if(currentAction ==GameObject.ActionType.SPEAK){
    		// SPEAK has no finish check in update. It ends as soon as the player's action stops
    		// being SPEAK.
    		mState = AnimationState.SPEAK;
    	}else if(currentAction ==GameObject.ActionType.TANEC_1){
    		// Dances can be entered straight from a TANEC_* action here, not only through the
    		// random pick in startMusicAnimation.
    		mState = AnimationState.TANEC_1;
    	}else if(currentAction ==GameObject.ActionType.TANEC_2){
    		mState = AnimationState.TANEC_2;
    	}else if(currentAction ==GameObject.ActionType.TANEC_3){
    		mState = AnimationState.TANEC_3;
    	}else if(currentAction ==GameObject.ActionType.TANEC_4){
    		mState = AnimationState.TANEC_4;
    	}else if(currentAction ==GameObject.ActionType.TANEC_5){
    		mState = AnimationState.TANEC_5;
    	}else if(currentAction ==GameObject.ActionType.TANEC_6){
    		mState = AnimationState.TANEC_6;
    	}else if(currentAction ==GameObject.ActionType.TOP){
    		mState = AnimationState.TOP;
    	}else if(currentAction ==GameObject.ActionType.VERY_EST_HOCHY){
    		mState = AnimationState.VERY_EST_HOCHY;
    	}else if(currentAction ==GameObject.ActionType.VERY_HAPPY_LYA){
    		mState = AnimationState.VERY_HAPPY_LYA;
    	}else if(currentAction ==GameObject.ActionType.VERY_HAPPY_NOS){
    		mState = AnimationState.VERY_HAPPY_NOS;
    	}else if(currentAction ==GameObject.ActionType.VERY_HAPPY_VERT){
    		mState = AnimationState.VERY_HAPPY_VERT;
    	}else if(currentAction ==GameObject.ActionType.VERY_SADLY_GLAZA){
    		mState = AnimationState.VERY_SADLY_GLAZA;
    	}else if(currentAction ==GameObject.ActionType.VERY_SADLY_VZDOX){
    		mState = AnimationState.VERY_SADLY_VZDOX;
    	}else if(currentAction ==GameObject.ActionType.YDAR){
    		mState = AnimationState.YDAR;
    	}else if(currentAction ==GameObject.ActionType.YXO){
    		mState = AnimationState.YXO;
    	}else if(currentAction ==GameObject.ActionType.YXO_L){
    		mState = AnimationState.YXO_L;
    	}else if(currentAction ==GameObject.ActionType.YXO_R){
    		mState = AnimationState.YXO_R;
    	}
    }

    /**
     * Метод, позволяющий получить текущий вариант спокойной анимации.
     */
    private GameObject.ActionType getSpokAnimation() {
    	// IDLE_NORMAL is also the result when the mood matches none of the five cases, because the
    	// switch has no default.
    	GameObject.ActionType action = GameObject.ActionType.IDLE_NORMAL;
    	// The mood is read each time this runs, so the idle chosen after a reaction reflects the
    	// mood at the moment that reaction finished. For example, CONDITION_SADLY yields
    	// IDLE_SADLY and CONDITION_VERY_HAPPY yields IDLE_VERY_HAPPY.
    	switch ( TarabanyaActivity.getInstance().getCondition().getCommonMood() ) {
    	case CONDITION_VERY_HAPPY:
    		action = GameObject.ActionType.IDLE_VERY_HAPPY;
    		break;
    	case CONDITION_HAPPY:
    		action = GameObject.ActionType.IDLE_HAPPY;
    		break;
    	case CONDITION_NORMAL:
    		action = GameObject.ActionType.IDLE_NORMAL;
    		break;
    	case CONDITION_SADLY:
    		action = GameObject.ActionType.IDLE_SADLY;
    		break;
    	case CONDITION_VERY_SADLY:
    		action = GameObject.ActionType.IDLE_VERY_SADLY;
    		break;
    	}
    	return action;
    }
    
    /**
     * Метод, позволяющий получить анимационный вариант для музыкального режима.
     */
    private void startMusicAnimation(GameObject player) {
    	
    	// A new Random is built on every call. nextInt(6) returns 0 to 5 with equal chance, one
    	// value per dance, so each dance has a one-in-six chance, including the dance that just
    	// ended.
    	Random r = new Random();
    	int random = r.nextInt(6);
    	
    	// The player's action and mState are always set to the same dance. The dance cases in
    	// update need that match: their finish check compares the two. Every case of the switch
    	// below replaces this pair.
    	player.setCurrentAction(GameObject.ActionType.TANEC_1);
    	mState = AnimationState.TANEC_1;
    	// For example, a random value of 3 selects case 3 and sets TANEC_4 on both the player and
    	// mState. The next frame then plays TANEC_4 until it finishes.
    	switch(random){
    	case 0:
    		player.setCurrentAction(GameObject.ActionType.TANEC_1);
    		mState = AnimationState.TANEC_1;
    		break;
    	case 1:
    		player.setCurrentAction(GameObject.ActionType.TANEC_2);
    		mState = AnimationState.TANEC_2;
    		break;
    	case 2:
    		player.setCurrentAction(GameObject.ActionType.TANEC_3);
    		mState = AnimationState.TANEC_3;
    		break;
    	case 3:
    		player.setCurrentAction(GameObject.ActionType.TANEC_4);
    		mState = AnimationState.TANEC_4;
    		break;
    	case 4:
    		player.setCurrentAction(GameObject.ActionType.TANEC_5);
    		mState = AnimationState.TANEC_5;
    		break;
    	case 5:
    		player.setCurrentAction(GameObject.ActionType.TANEC_6);
    		mState = AnimationState.TANEC_6;
    		break;
    	}
    }
    /*
     * Получение состояния спокойной анимации для указанного действия. Предполагается, что действие
     * находится в допустимых пределах
     */
    private void setSpokAnimation(GameObject.ActionType action, boolean isStartRecord) {

    	// This test stands outside the else-if chain below, but the outcome is the same. For
    	// IDLE_HAPPY none of the later tests match, so mState stays IDLE_HAPPY. A non-idle action
    	// matches no test and leaves mState unchanged.
    	if (action==GameObject.ActionType.IDLE_HAPPY) mState = AnimationState.IDLE_HAPPY;
    	
    	if (action==GameObject.ActionType.IDLE_VERY_HAPPY) mState = AnimationState.IDLE_VERY_HAPPY;
    	else if (action==GameObject.ActionType.IDLE_NORMAL) mState = AnimationState.IDLE_NORMAL;
        else if (action==GameObject.ActionType.IDLE_SADLY) mState = AnimationState.IDLE_SADLY;
        else if (action==GameObject.ActionType.IDLE_VERY_SADLY) mState = AnimationState.IDLE_VERY_SADLY;
        
        // Callers pass true when a reaction finishes, and false when leaving SPEAK or a dance. So
        // MSG_REC_BUTTON reaches the activity's handler only after a reaction has played to its
        // end.
        if (isStartRecord) {
        	// Сообщение 6 обработчику активности
        	TarabanyaActivity.getInstance().getHandler().sendEmptyMessage(Constants.MSG_REC_BUTTON);
        }
    }

    /**
     * Обновление атрибутов владельца в зависимости от действий.
     *
     * @param timeDelta
     *            Кол-во секунд, прошедших с момента выполнения предыдущего
     *            кадра.
     * @param parent
     *            Владелец данного компонента, а именно, анимируемый объект.
     */
    @Override
    public void update(float timeDelta, BaseObject parent) {
            // Without a sprite, even the state changes are skipped. An action set on the player
            // while no sprite is bound is acted on only after setSprite is called, because it is
            // read again each frame.
            if (mSprite != null) {
                    // Смоделировать поведение игрока в зависимости от
                    // текущего действия
                    GameObject.ActionType currentAction = GameObject.ActionType.IDLE_NORMAL;
                    // If the registry has no object manager or no player, the writes below act on
                    // this freshly built object rather than on the player.
                    GameObject player = new GameObject(); 
                    // When the registry has no object manager, or the manager has no player,
                    // currentAction stays IDLE_NORMAL. The idle cases then never leave their idle.
                    GameObjectManager gom = sSystemRegistry.gameObjectManager;
                    if ( gom != null && gom.getPlayer() != null ) {
                    	player = gom.getPlayer();
                    	// The action is read once per frame. Every case below compares against
                    	// this value, even after the same frame writes a new action to the player.
                    	currentAction = player.getCurrentAction();
                    }

                    // Выбрать, какую анимация составить
                    switch (mState) {
                    case IDLE_NORMAL: {
                    	// Only the idle cases set the static SpriteComponent.isFirst flag here,
                    	// and they set it on every idle frame, not just the first.
                    	SpriteComponent.isFirst = true; 
                    	// The idle is requested before the state is switched, so a reaction chosen
                    	// just below first appears on the next frame, and this frame still shows
                    	// the idle.
                    	mSprite.playAnimation(GameObject.ActionType.IDLE_NORMAL
                                .ordinal());
                    	// Hands over to the reaction named by the player's action. An idle action
                    	// keeps this state, so a mood change alone never swaps one idle for
                    	// another here; the idle is chosen again only after a reaction ends.
                    	startAnimation(currentAction);
                    	break;
                    }
                    // Same pattern as IDLE_NORMAL: this idle stays until the player's action names
                    // a reaction, LISTEN or a dance.
                    case IDLE_VERY_HAPPY: {
                    	SpriteComponent.isFirst = true; 
                    	mSprite.playAnimation(GameObject.ActionType.IDLE_VERY_HAPPY
                                .ordinal());
                    	startAnimation(currentAction);
                    	break; 
                    } 
                    // IDLE_HAPPY is set by the separate first test in setSpokAnimation. From here
                    // on it behaves like the other idles.
                    case IDLE_HAPPY: {       
                    	SpriteComponent.isFirst = true; 
                    	mSprite.playAnimation(GameObject.ActionType.IDLE_HAPPY
                                .ordinal());
                    	startAnimation(currentAction);
                    	break; 
                    } 
                    // Reached only through setSpokAnimation with IDLE_VERY_SADLY, and left only
                    // through startAnimation.
                    case IDLE_VERY_SADLY: {
                    	SpriteComponent.isFirst = true; 
                    	mSprite.playAnimation(GameObject.ActionType.IDLE_VERY_SADLY
                                .ordinal());
                    	startAnimation(currentAction);
                    	break; 
                    } 
                    // Like the other idles, this one is left only when startAnimation finds a
                    // non-idle action.
                    case IDLE_SADLY: {
                    	SpriteComponent.isFirst = true; 
                    	mSprite.playAnimation(GameObject.ActionType.IDLE_SADLY
                                .ordinal());
                    	startAnimation(currentAction);
                    	break; 
                    }
                    // The reaction ends only when the player's action is still BABOCHKA and the
                    // sprite reports the animation done. Any action other than BABOCHKA or LISTEN
                    // runs neither branch, so the state stays and the same animation keeps being
                    // requested.
                    case BABOCHKA: {
                    	mSprite.playAnimation(GameObject.ActionType.BABOCHKA
                                .ordinal());
                    	// For example, if the mood is CONDITION_HAPPY at the finish, IDLE_HAPPY is
                    	// written to both the player and mState and MSG_REC_BUTTON is posted. The
                    	// next frame then runs the IDLE_HAPPY case.
                    	if ( ( currentAction == GameObject.ActionType.BABOCHKA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		// Writing the idle action back to the player is what ends the
                    		// reaction. If only mState changed, the next idle frame would call
                    		// startAnimation with BABOCHKA and start the reaction again.
                    		player.setCurrentAction(animation);
                			// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		// An action switched to LISTEN during this reaction is overwritten
                    		// with BABOCHKA. The reaction then runs to its end, and its finish
                    		// check can still pass.
                    		player.setCurrentAction(GameObject.ActionType.BABOCHKA);
                    	}
                    	break; 
                    }                    
                    // Same rule as BABOCHKA: it ends at its finish and forces a LISTEN action back
                    // to MORKOVKA.
                    case MORKOVKA: {
                    	mSprite.playAnimation(GameObject.ActionType.MORKOVKA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.MORKOVKA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);   
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.MORKOVKA);
                    	}
                    	break; 
                    }
                    // Ends at its finish or forces a LISTEN action back to BATUT. Other actions
                    // leave it playing, as with BABOCHKA.
                    case BATUT: {
                    	mSprite.playAnimation(GameObject.ActionType.BATUT
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.BATUT ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.BATUT);
                    	}
                    	break; 
                    }                      
                    // Same finish rule, with a LISTEN action forced back to GLAZA.
                    case GLAZA: {
                    	mSprite.playAnimation(GameObject.ActionType.GLAZA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.GLAZA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.GLAZA);
                    	}
                    	break; 
                    }      
                    // Same finish rule, with a LISTEN action forced back to GRUSHA.
                    case GRUSHA: {
                    	mSprite.playAnimation(GameObject.ActionType.GRUSHA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.GRUSHA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.GRUSHA);
                    	}
                    	break; 
                    }      
                    // This case can be interrupted. While the action is still HAPPY_GOLOVA but the
                    // animation is unfinished, startAnimation maps it back to HAPPY_GOLOVA and
                    // nothing changes. A different reaction, LISTEN or dance action switches
                    // mState at once and cuts this one short.
                    case HAPPY_GOLOVA: {
                    	mSprite.playAnimation(GameObject.ActionType.HAPPY_GOLOVA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.HAPPY_GOLOVA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		// For example, an action changed to TOP mid-animation sets mState to
                    		// TOP, which plays next frame. An IDLE_* action is not mapped by
                    		// startAnimation, and it also fails the finish check, so this state
                    		// keeps playing.
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }      
                    // Follows the HAPPY_GOLOVA rule: it ends at its finish or switches at once to
                    // any newly set non-idle action.
                    case HAPPY_KAC: {
                    	mSprite.playAnimation(GameObject.ActionType.HAPPY_KAC
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.HAPPY_KAC ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }      
                    // Follows the HAPPY_GOLOVA rule as well. Unlike the BABOCHKA group, a LISTEN
                    // action is not overwritten here; it moves the state to LISTEN.
                    case HAPPY_MAX: {
                    	mSprite.playAnimation(GameObject.ActionType.HAPPY_MAX
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.HAPPY_MAX ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }     
                    // Interrupted in the same way as HAPPY_GOLOVA.
                    case GOLOVA: {
                    	mSprite.playAnimation(GameObject.ActionType.GOLOVA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.GOLOVA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }        
                    // LISTEN has no finish check. It plays until the player's action differs, and
                    // startAnimation then picks the new state. An IDLE_* action is not mapped, so
                    // LISTEN persists until a reaction or dance action is set.
                    case LISTEN: {
                    	mSprite.playAnimation(GameObject.ActionType.LISTEN
                                .ordinal());
                    	// For example, an action set to SMEX moves the state to SMEX. Because SMEX
                    	// then forces any LISTEN action back to SMEX, the player's action cannot
                    	// return to LISTEN while SMEX is playing.
                    	if ( currentAction != GameObject.ActionType.LISTEN ) {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }        
                    // Ends at its finish; a LISTEN action is forced back to METLA.
                    case METLA: {
                    	mSprite.playAnimation(GameObject.ActionType.METLA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.METLA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.METLA);
                    	}
                    	break; 
                    }   
                    // The left and right NOGA states work alike: each ends at its finish and
                    // forces a LISTEN action back to itself.
                    case NOGA_L: {
                    	mSprite.playAnimation(GameObject.ActionType.NOGA_L
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.NOGA_L ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.NOGA_L);
                    	}
                    	break; 
                    }                                                                     
                    case NOGA_R: {
                    	mSprite.playAnimation(GameObject.ActionType.NOGA_R
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.NOGA_R ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.NOGA_R);
                    	}
                    	break; 
                    }                                                                   
                    // OBIDA never returns to an idle by itself. It has no finish check, and RADOST
                    // is the only action that leaves it. The RADOST state then ends normally and
                    // leads back to an idle.
                    case OBIDA: {
                    	mSprite.playAnimation(GameObject.ActionType.OBIDA
                                .ordinal());
                    	if ( currentAction == GameObject.ActionType.RADOST ) {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }                                                                   
                    // Reached from an idle or from OBIDA. It ends at its finish and forces a
                    // LISTEN action back to RADOST.
                    case RADOST: {
                    	mSprite.playAnimation(GameObject.ActionType.RADOST
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.RADOST ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.RADOST);
                    	}
                    	break; 
                    }                                                                   
                    // Ends at its finish; a LISTEN action is forced back to ROMASHKA.
                    case ROMASHKA: {
                    	mSprite.playAnimation(GameObject.ActionType.ROMASHKA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.ROMASHKA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);      
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.ROMASHKA);
                    	}
                    	break; 
                    }                    
                    // Interruptible like HAPPY_GOLOVA: a new non-idle action replaces it
                    // immediately.
                    case ROT: {    
                    	mSprite.playAnimation(GameObject.ActionType.ROT
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.ROT ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break; 
                    }                      
                    // The three SADLY_* reactions are all interruptible. Each ends at its finish
                    // or jumps at once to a newly set non-idle action.
                    case SADLY_CHE: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SADLY_CHE
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.SADLY_CHE ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                    
                    case SADLY_NOGA: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SADLY_NOGA
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.SADLY_NOGA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                 
                    case SADLY_ZEV: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SADLY_ZEV
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.SADLY_ZEV ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }               
                    // SMEX and SNEG both end at their finish and force a LISTEN action back to
                    // themselves.
                    case SMEX: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SMEX
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.SMEX ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.SMEX);
                    	}
                    	break;
                    }                        
                    case SNEG: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SNEG
                                .ordinal());
                    	if ( ( currentAction == GameObject.ActionType.SNEG ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.SNEG);
                    	}
                    	break;
                    }                                          
                    // SPEAK ends as soon as the player's action is anything other than SPEAK, even
                    // before its animation ends. It passes false, so no MSG_REC_BUTTON is posted.
                    case SPEAK: {                    	
                    	mSprite.playAnimation(GameObject.ActionType.SPEAK.ordinal());
                    	// An IDLE_* action also counts as different, so setting an idle on the
                    	// player from outside is enough to stop speaking, unlike in LISTEN.
                    	if ( currentAction != GameObject.ActionType.SPEAK ) {
                    		// Надо выйти из режима 
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,false);
                    	}
                    	break;
                    }
                    // When the dance ends with the action still TANEC_1, startMusicAnimation picks
                    // the next dance, possibly TANEC_1 again, so dancing loops while music plays.
                    case TANEC_1: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_1.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_1 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		// The dance is left only when MusicGame.isStartMusic is false, and
                        		// it can be left mid-animation. While music is on, an action
                        		// changed to something else keeps this dance playing, because the
                        		// finish check then never passes.
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Same loop-and-exit rule as TANEC_1. The exit passes false, so leaving a
                    // dance posts no MSG_REC_BUTTON.
                    case TANEC_2: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_2.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_2 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Same loop-and-exit rule as TANEC_1.
                    case TANEC_3: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_3.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_3 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Same loop-and-exit rule as TANEC_1.
                    case TANEC_4: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_4.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_4 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Same loop-and-exit rule as TANEC_1.
                    case TANEC_5: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_5.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_5 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Same loop-and-exit rule as TANEC_1.
                    case TANEC_6: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_6.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_6 ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                  
                    // The opening dance is entered only from the TANEC_START action. At its
                    // finish, startMusicAnimation replaces it with one of TANEC_1 to TANEC_6 and
                    // never picks TANEC_START again, so it plays once per entry.
                    case TANEC_START: {
                    	mSprite.playAnimation(GameObject.ActionType.TANEC_START.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TANEC_START ) && mSprite.animationFinished() ) {
                    		startMusicAnimation(player);
                    	} else {
                    		// или выйти из музыкального режима
                    		if ( !MusicGame.isStartMusic ) {
                    			// выйти из режима 
                    			// Записать реакцию игрока
                        		GameObject.ActionType animation = getSpokAnimation();                    		
                        		player.setCurrentAction(animation);
                        		// Спокойная анимация                    		
                        		setSpokAnimation(animation,false);
                    		}
                    	}
                    	break;
                    }                    
                    // Interruptible: it ends at its finish or switches at once to a newly set
                    // non-idle action.
                    case TOP: {
                    	mSprite.playAnimation(GameObject.ActionType.TOP.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.TOP ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                   
                    // Interruptible like TOP.
                    case VERY_EST_HOCHY: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_EST_HOCHY.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_EST_HOCHY ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                   
                    // The three VERY_HAPPY_* reactions are interruptible: each ends at its finish
                    // or yields to a new non-idle action.
                    case VERY_HAPPY_LYA: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_HAPPY_LYA.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_HAPPY_LYA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }       
                    case VERY_HAPPY_NOS: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_HAPPY_NOS.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_HAPPY_NOS ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                    
                    case VERY_HAPPY_VERT: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_HAPPY_VERT.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_HAPPY_VERT ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }             
                    // The VERY_SADLY_* reactions follow the same interruptible rule.
                    case VERY_SADLY_GLAZA: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_SADLY_GLAZA.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_SADLY_GLAZA ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                      
                    case VERY_SADLY_VZDOX: {
                    	mSprite.playAnimation(GameObject.ActionType.VERY_SADLY_VZDOX.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.VERY_SADLY_VZDOX ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }                      
                    // Ends at its finish and forces a LISTEN action back to YDAR.
                    case YDAR: {
                    	mSprite.playAnimation(GameObject.ActionType.YDAR.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.YDAR ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.YDAR);
                    	}
                    	break;
                    }                     
                    // YXO can be interrupted by a new action. The YXO_L and YXO_R cases below
                    // instead force a LISTEN action back to themselves.
                    case YXO: {
                    	mSprite.playAnimation(GameObject.ActionType.YXO.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.YXO ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else {
                    		startAnimation(currentAction);
                    	}
                    	break;
                    }            
                    // The left and right YXO states end at their finish. A LISTEN action is
                    // overwritten with the state's own action.
                    case YXO_L: {
                    	mSprite.playAnimation(GameObject.ActionType.YXO_L.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.YXO_L ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.YXO_L);
                    	}
                    	break;
                    }                    
                    case YXO_R: {
                    	mSprite.playAnimation(GameObject.ActionType.YXO_R.ordinal());
                    	if ( ( currentAction == GameObject.ActionType.YXO_R ) && mSprite.animationFinished() ) {
                    		// Действие закончилось
                    		// Записать реакцию игрока
                    		GameObject.ActionType animation = getSpokAnimation();                    		
                    		player.setCurrentAction(animation);            
                    		// Спокойная анимация                    		
                    		setSpokAnimation(animation,true);
                    	} else if ( currentAction == GameObject.ActionType.LISTEN ) {
                    		player.setCurrentAction(GameObject.ActionType.YXO_R);
                    	}
                    	break;
                    }            

                    // Every current AnimationState constant has a case above. A constant added
                    // without one would land here, so its state would never change and no
                    // animation would be requested for it.
                    default: {
                            // Ничего не делать
                            break;
                    }
                    }
                    
            }
    }

    /**
     * Привязка к объекту для анимирования.
     * Устанавливает объект, анимацию которого необходимо рассчитывать.
     *
     * @param sprite
     *            Ссылка на компонент анимации владельца.
     */
    public void setSprite(SpriteComponent sprite) {
            // Binding a sprite is what lets update run. Passing null stops it again, the same way
            // reset does.
            mSprite = sprite;
    }

}
