/*
 * Runs a spider sprite through a loop, gated by the shared GameObject.isSpider flag: it enters
 * from one of three screen edges, pauses, plays its glaz animation and leaves. update first
 * matches visibility to the flag, then advances a state machine. SHOW fades in, WAIT picks a
 * random edge and start point, MOVE_DOWN moves inward to a stop point, IDLE pauses, GLAZ plays
 * once, MOVE_UP moves back out, and WAIT starts again. PautinaAnimationComponent reads the static
 * x, y and type so the web can follow.
 */
package org.welletra.engine2d;

import java.util.Random;

/**
 * Анимация паука
 *
 */
public class SpiderAnimationComponent extends GameComponent {
	public static final String TAG = SpiderAnimationComponent.class.getSimpleName();
	
	public static final int TYPE_TOP = 0;
	public static final int TYPE_LEFT = 1;
	public static final int TYPE_RIGHT = 2;

    /**
     * Last spider position, written by WAIT's placement, by setX and by TYPE_TOP moves. For side
     * entries it keeps the start point.
     */
    public static float x;
    public static float y;
    /**
     * Current entry edge, one of the TYPE_ constants. It is -1 after reset until WAIT first picks
     * one.
     */
    public static int type;
	
    private enum AnimationState {
        IDLE,
        GLAZ,
        MOVE_DOWN,
        MOVE_UP,
        SHOW,
        WAIT,
        HIDE;
    }

    private AnimationState mState;
    private SpriteComponent mSprite;
    
    private Random r = new Random();
    
    /**
     * Countdowns in updates. WAIT leaves when sleep goes below 0, so SLEEP_FIRST 100 means 101
     * updates after the fade-in and SLEEP 301 updates after each exit.
     */
    public final static int SLEEP_FIRST = 100;
    public final static int SLEEP = 300;
    
    private int sleep;
    
    public SpiderAnimationComponent() {
        setPhase(ComponentPhases.ANIMATION.ordinal());
        reset();
    }

    @Override
    public void reset() {
        mState = AnimationState.IDLE;
        mSprite = null;

        sleep = SLEEP;

        type = -1;
    }
    
    @Override
    public void update(float timeDelta, BaseObject parent) {
    	
    	if (mSprite != null) {
	        GameObject parentObject = (GameObject) parent;
	        
	        if (!parentObject.visible) {
	        	if (GameObject.isSpider) {
	        		mSprite.setOpacity(0.1f);
	        		
	        		parentObject.visible = true;
	        		mState = AnimationState.SHOW;
	        	} else {
	        		mState = AnimationState.HIDE;
	        	}
	        } else if (!GameObject.isSpider) {
	        	// When the flag clears, the spider is made transparent and also parked at (-100,
	        	// -100).
	        	mState = AnimationState.HIDE;

	            Vector2 pos = parentObject.getPosition();
	            pos.x = -100;
	            pos.y = -100;
	            parentObject.setPosition(pos);
	            
	    		parentObject.visible = false;
	        }
	        
	        switch (mState) {
	        	case IDLE:
	        		mSprite.playAnimation(GameObject.ActionType.SPIDER.ordinal());
		        	// sleep is 5 on arrival from MOVE_DOWN (six updates), or SLEEP right after
		        	// reset.
		        	sleep--;
		        	if (sleep < 0) {
		        		mState = AnimationState.GLAZ;
		        	}
	        		
	        		break;
	        	case GLAZ:
	        		mSprite.playAnimation(GameObject.ActionType.SPIDER_GLAZ.ordinal());
	        		
	        		// GLAZ lasts one play of its animation. MOVE_UP then steps at once, since
	        		// sleep is already negative.
	        		if(mSprite.animationFinished()) {
		        		mState = AnimationState.MOVE_UP;
	        		}
	        		
	        		break;
	        	case MOVE_DOWN:
	        		switch (type) {
	        			case TYPE_TOP:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE_DOWN.ordinal());
				            Vector2 pos = parentObject.getPosition();
				        	// Setting sleep to 1 after each check makes movement happen every
				        	// second update: 1 goes to 0, then -1 triggers the next step.
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
			            		// Stops 70 below gameHeight. For example, with gameHeight 480 the
			            		// spider goes from y 480 to 410 in 70 steps, about 140 updates.
			            		if (pos.y > sSystemRegistry.contextParameters.gameHeight-70) {
					            	pos.y -= 1.0f;
					            	parentObject.setPosition(pos);
					            	
					            	x = pos.x;
					            	y = pos.y;
			            		} else  {
			            			sleep = 5;
			            			mState = AnimationState.IDLE;
			            		}
			            	}
				        	
				        	break;
	        			case TYPE_LEFT:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE.ordinal());
				            pos = parentObject.getPosition();
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
			            		// A left entry starting at x -50 stops once x reaches 30, after 80
			            		// steps.
			            		if (pos.x < 30) {
					            	pos.x += 1.0f;
					            	parentObject.setPosition(pos);
			            		} else  {
			            			sleep = 5;
			            			mState = AnimationState.IDLE;
			            		}
			            	}
				        	
				        	break;
	        			case TYPE_RIGHT:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE.ordinal());
				            pos = parentObject.getPosition();
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
			            		// A right entry starts at gameWidth and stops 40 short of it.
			            		if (pos.x > sSystemRegistry.contextParameters.gameWidth - 40) {
					            	pos.x -= 1.0f;
					            	parentObject.setPosition(pos);
			            		} else  {
			            			sleep = 5;
			            			mState = AnimationState.IDLE;
			            		}
			            	}
				        	
				        	break;
	        		}	        		
	        		
	        		break;
	        	case MOVE_UP:
	        		switch (type) {
	        			case TYPE_TOP:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE_DOWN.ordinal());
				            Vector2 pos = parentObject.getPosition();
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
				            	// Exits reverse the entries: TYPE_TOP returns to y gameHeight,
				            	// TYPE_LEFT to x -50 and TYPE_RIGHT to x gameWidth, before SLEEP
				            	// updates of WAIT.
				            	if (pos.y < sSystemRegistry.contextParameters.gameHeight) {
				            		
				        		
					            	pos.y += 1.0f;
					            	parentObject.setPosition(pos);
					            	
					            	x = pos.x;
					            	y = pos.y;
				            	} else {
				            		sleep = SLEEP;
				            		mState = AnimationState.WAIT;
				        		}
			            	}	
				        	
				        	break;
	        			case TYPE_LEFT:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE.ordinal());
				            pos = parentObject.getPosition();
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
				            	if (pos.x > -50) {
					            	pos.x -= 1.0f;
					            	parentObject.setPosition(pos);
				            	} else {
				            		sleep = SLEEP;
				            		mState = AnimationState.WAIT;
				        		}
			            	}	
				        	
				        	break;
	        			case TYPE_RIGHT:
				        	mSprite.playAnimation(GameObject.ActionType.SPIDER_MOVE.ordinal());
				            pos = parentObject.getPosition();
				        	sleep--;
				        	if (sleep < 0) {
				        		sleep = 1;
				            	if (pos.x < sSystemRegistry.contextParameters.gameWidth) {
					            	pos.x += 1.0f;
					            	parentObject.setPosition(pos);
				            	} else {
				            		sleep = SLEEP;
				            		mState = AnimationState.WAIT;
				        		}
			            	}	
				        	
				        	break;
	        		}
	        		
	        		break;
	        	case WAIT:	        		
		        	sleep--;
		        	if (sleep < 0) {
		        		// r.nextInt(3) gives 0 to 2, which are TYPE_TOP, TYPE_LEFT and TYPE_RIGHT.
		        		type = r.nextInt(3);
		        		
		        		mState = AnimationState.MOVE_DOWN;
		        		
			            Vector2 pos = parentObject.getPosition();
			            
			            switch (type) {
		        			case TYPE_TOP:
				        		// Top entries start at x 50 to 199 on y gameHeight. Side entries
				        		// start at the edge at y 35 to 49.
				        		pos.x = 50 + r.nextInt(150);
				        		pos.y = sSystemRegistry.contextParameters.gameHeight;
				        		
				        		break;
		        			case TYPE_LEFT:
				        		pos.x = -50;
				        		pos.y = 35 + r.nextInt(15);
		        				
				        		break;
		        			case TYPE_RIGHT:
				        		pos.x = sSystemRegistry.contextParameters.gameWidth;
				        		pos.y = 35 + r.nextInt(15);
		        				
				        		break;
			            }
			            
		            	x = pos.x;
		            	y = pos.y;
		        		// sleep 1 puts MOVE_DOWN on its two-update step cadence.
		        		sleep = 1;
		        		
		        		parentObject.setPosition(pos);
		        	}
	        		
	        		break;
	        	case SHOW:
	        		float opacity = mSprite.getOpacity();
	        		
	        		opacity *= 1.2;
	        		
	        		// The fade matches the web's: twelve updates from 0.1 to full. The first wait
	        		// then uses SLEEP_FIRST rather than SLEEP.
	        		if (opacity > 0.8) {
	        			opacity = 1.0f;
	        			
	        			sleep = SLEEP_FIRST;
	        			mState = AnimationState.WAIT;
	        		} 

	        		mSprite.setOpacity(opacity);
	        		
	        		break;
	        	case HIDE:
	        		mSprite.setOpacity(0f);
	        		break;
	        }

    	}
    }
        
    public void setSprite(SpriteComponent sprite) {
    	mSprite = sprite;
    }

	/**
	 * Writes the shared static x, so it also moves the web's anchor. The next WAIT placement or
	 * TYPE_TOP step overwrites it.
	 */
	public void setX(float x) {
		SpiderAnimationComponent.x = x;
	}
}
