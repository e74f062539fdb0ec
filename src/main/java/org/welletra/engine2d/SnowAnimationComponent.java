/*
 * Makes a snow sprite drift and sway, shown and hidden with the shared GameObject.isSnow flag.
 * Each update matches visibility to the flag and fades in the same way as the web animation. In
 * IDLE it then moves the parent one step every sixth update. setSprite, and setX for the respawn
 * column, must be supplied before use.
 */
package org.welletra.engine2d;

import java.util.Random;

/**
 * Анимация снега
 *
 */
public class SnowAnimationComponent extends GameComponent {
	public static final String TAG = SnowAnimationComponent.class.getSimpleName();
	
    private enum AnimationState {
        IDLE,
        SHOW,
        HIDE;
    }

    private AnimationState mState;
    private SpriteComponent mSprite;
    private Random r = new Random();
    
    /**
     * Counts updates between movement steps. It is reset to 5 and a step fires when it drops below
     * 0, so one step happens per six updates.
     */
    private int sleep;
    
    /**
     * Steps taken in the current sway. -1 means the direction and sway length are not chosen yet.
     */
    private int count;
    private int direct;
    private int max;
    
    private float x;
    
    public SnowAnimationComponent() {
        setPhase(ComponentPhases.ANIMATION.ordinal());
        reset();
    }

    @Override
    public void reset() {
        mState = AnimationState.IDLE;
        mSprite = null;

        sleep = 5;

        count = -1;
    }
    
    @Override
    public void update(float timeDelta, BaseObject parent) {
    	
    	if (mSprite != null) {
	        GameObject parentObject = (GameObject) parent;
	        
	        if (!parentObject.visible) {
	        	if (GameObject.isSnow) {
	        		mSprite.setOpacity(0.1f);
	        		
	        		parentObject.visible = true;
	        		mState = AnimationState.SHOW;
	        	} else {
	        		mState = AnimationState.HIDE;
	        	}
	        } else if (!GameObject.isSnow) {
	        	mState = AnimationState.HIDE;
	    		parentObject.visible = false;
	        }
	        
	        switch (mState) {
	        	case IDLE:
	        		mSprite.playAnimation(GameObject.ActionType.SNOW.ordinal());
	        		
		        	sleep--;
		        	if (sleep < 0) {
		        		
		        		// Chosen once per reset: direct is -1 or 1 and max is 10 to 14 steps.
		        		// Later sways reuse them and only flip direct.
		        		if (count == -1) {
		        			direct = r.nextInt(2) == 0 ? -1 : 1;
		        			count++;
		        			max = 10 + r.nextInt(5);
		        		}
		        		
			            Vector2 pos = parentObject.getPosition();
			            
			            pos.x += direct;
			            count++;
			            
		            	pos.y -= 1.0f;

		            	// Below y 0 the flake respawns at y gameHeight and at the x given by setX,
		            	// keeping its current sway.
		            	if (pos.y < 0) {
		            		pos.y = sSystemRegistry.contextParameters.gameHeight;
		            		pos.x = x;
		            	}
		            	
		        		parentObject.setPosition(pos);
		        		
	        			sleep = 5;
	        			
		            	// Example: with max 12 there are twelve steps of +1 in x, then twelve of
		            	// -1, and so on.
		            	if (count == max) {
		                		
		            		count = 0;
		            		direct *= -1;
		            	}
		        	}
	        		
	        		break;
	        	case SHOW:
	        		float opacity = mSprite.getOpacity();
	        		
	        		opacity *= 1.2;
	        		
	        		if (opacity > 0.8) {
	        			opacity = 1.0f;
	        			
	        			mState = AnimationState.IDLE;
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

	public void setX(float x) {
		this.x = x;
	}
}
