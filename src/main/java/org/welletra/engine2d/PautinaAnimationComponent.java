/*
 * Fades a web sprite in and out with the shared GameObject.isSpider flag and, while the spider
 * enters along the top, pins the web to the spider's static coordinates. Each update first matches
 * the parent's visibility to the flag, then acts on the state. setSprite must be called first,
 * since reset clears the sprite and nothing runs without one.
 */
package org.welletra.engine2d;

/**
 * Анимация паутины
 *
 */
public class PautinaAnimationComponent extends GameComponent {
	public static final String TAG = PautinaAnimationComponent.class.getSimpleName();
	
    private enum AnimationState {
        IDLE,
        SHOW,
        HIDE;
    }

    private AnimationState mState;
    private SpriteComponent mSprite;
    
    public PautinaAnimationComponent() {
        setPhase(ComponentPhases.ANIMATION.ordinal());
        reset();
    }

    @Override
    public void reset() {
        mState = AnimationState.IDLE;
        mSprite = null;
    }
    
    @Override
    public void update(float timeDelta, BaseObject parent) {
    	
    	if (mSprite != null) {
	        GameObject parentObject = (GameObject) parent;
	        
	        // A hidden object with the flag set starts a fade from opacity 0.1. With the flag
	        // clear it stays at opacity 0.
	        if (!parentObject.visible) {
	        	if (GameObject.isSpider) {
	        		mSprite.setOpacity(0.1f);
	        		
	        		parentObject.visible = true;
	        		mState = AnimationState.SHOW;
	        	} else {
	        		mState = AnimationState.HIDE;
	        	}
	        } else if (!GameObject.isSpider) {
	        	mState = AnimationState.HIDE;
	    		parentObject.visible = false;
	        }
	        
	        switch (mState) {
	        	case IDLE:
	        		mSprite.playAnimation(GameObject.ActionType.SPIDER.ordinal());

    		    	// Only TYPE_TOP (0) is followed, at x + 13 and y + 20 from the spider's last
    		    	// stored position.
    		    	if (SpiderAnimationComponent.type == 0) {
    		            Vector2 pos = parentObject.getPosition();
    		    		pos.x = SpiderAnimationComponent.x + 13;
    		    		pos.y = SpiderAnimationComponent.y + 20;
    		            parentObject.setPosition(pos);
    		    	}
	        		
	        		break;
	        	case SHOW:
	        		float opacity = mSprite.getOpacity();
	        		
	        		// Trace: 0.1 grows by 1.2 per update and passes 0.8 on the twelfth (about
	        		// 0.89). It then snaps to 1.0 and returns to IDLE.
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
}
