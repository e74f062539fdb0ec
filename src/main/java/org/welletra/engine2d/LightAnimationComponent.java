/*
 * Drives a light sprite through a state machine on each update: hidden, fading in, waiting, then
 * drifting across the screen along a rising sine path before waiting again. The static
 * GameObject.isLight flag switches the cycle on and off, and the component sets the parent's
 * visible flag and position to match. Timing is counted in updates, and init() redraws the random
 * ranges before every crossing. Nothing runs until setSprite() supplies a sprite.
 */
package org.welletra.engine2d;

import java.util.Random;

public class LightAnimationComponent extends GameComponent
{
	private enum AnimationState
	{
	    MOVE_LEFT,
	    MOVE_RIGHT,
	    SHOW,
	    WAIT,
	    HIDE
	}
	public int SLEEP;
	public int SLEEP_D;
	public int SLEEP_FIRST;
	private float angle;
	private int dx,dy;
	private AnimationState mState;
	private SpriteComponent mSprite;
	private int sleep;
	private float y_temp;
	private Random r=new Random();
	public static final String TAG = LightAnimationComponent.class.getSimpleName();

	public LightAnimationComponent()
	{
		super();
		setPhase(ComponentPhases.ANIMATION.ordinal());
		reset();
	}
	
	@Override
	public void reset()
	{
		mState = AnimationState.HIDE;
		mSprite = null;
		sleep=300;
		// First wait after the fade-in lasts 100 to 299 updates.
		SLEEP_FIRST=r.nextInt(200)+100;
		init();
	}
	
	private void init()
	{
		SLEEP=r.nextInt(100)+50;
		// A movement step happens every SLEEP_D + 1 updates, so every 4 or 5.
		SLEEP_D=r.nextInt(2)+3;
		
		dy=r.nextInt(15)+10;
		dx=r.nextInt(10)+10;
		// Vertical drift per step, from 0.1 up to 19/15 + 0.1 (about 1.37); dy (10 to 24) and dx
		// (10 to 19) set the sine's height and horizontal period.
		angle=1.0f*r.nextInt(20)/15f+0.1f;
	}
	
	@Override
	public void update(float timeDelta, BaseObject parent)
	{
		if (mSprite != null)
		{
			GameObject parentObject = (GameObject) parent;
			// Turning isLight on restarts from SHOW at opacity 0.1; turning it off parks the
			// object at (-100,-100) and marks it invisible.
			if (parentObject.visible==false)
			{
				if (GameObject.isLight)
				{
					mSprite.setOpacity(0.1F);
					parentObject.visible=true;
					mState=AnimationState.SHOW;
				}
				else
					mState=AnimationState.HIDE;
			}
			else
			{
				if (GameObject.isLight==false)
				{
					mState=AnimationState.HIDE;
					// getPosition() returns the live vector, so these writes already move the
					// object.
					Vector2 position = parentObject.getPosition();
					position.x = -100;
					position.y = -100;
					parentObject.setPosition(position);
					parentObject.visible=false;
				}
			}
			
        	switch(mState)
        	{
        		case MOVE_LEFT:
        			{
        				mSprite.playAnimation(GameObject.ActionType.LIGHT.ordinal());
        				Vector2 position = parentObject.getPosition();
        				sleep-=1;
        				if (sleep<0)
        				{
        					sleep=SLEEP_D;
        					// Continues while either coordinate is inside the screen; the crossing
        					// ends only once x passes the width and y passes the height.
        					if ((position.x<sSystemRegistry.contextParameters.gameWidth)||(position.y<sSystemRegistry.contextParameters.gameHeight))
        					{
        						position.x+=1.0f;
        						y_temp+=angle;
        						// For example, with dy 20, dx 15 and x 30, sin(2) is about 0.91,
        						// so this adds about 18 to y_temp.
        						float y=dy*(float)Math.sin(position.x/dx);
        						position.y = y_temp+y;
        						parentObject.setPosition(position);
        					}
        					else
        					{
        						sleep=5;
        						mState=AnimationState.WAIT;
        					}
        				}	
        			}
        			break;
        		case MOVE_RIGHT:
        			{
        				mSprite.playAnimation(GameObject.ActionType.LIGHT.ordinal());
        		        Vector2 position = parentObject.getPosition();
        		        sleep-=1;
        				if (sleep<0)
        				{
        					sleep=SLEEP_D;
        					if ((position.x>0)||(position.y<sSystemRegistry.contextParameters.gameHeight))
        					{
        						position.x-=1.0f;
        						y_temp+=angle;
        						float y=dy*(float)Math.sin(position.x/dx);
        						position.y = y_temp+y;
        						parentObject.setPosition(position);
        					}
        					else
        					{
        						sleep=5;
        						mState=AnimationState.WAIT;
        					}
        				}	
        				
        			}
        		    break;
        		case WAIT:
        			{
        				sleep-=1;
        				if (sleep<0)
        				{	
        					init();
        					int direct=r.nextInt(2);
        					Vector2 position = parentObject.getPosition();
        					// Direction 0 enters at x = -20 and increases x; the other enters at
        					// the right edge and decreases x; both start with y between 80 and
        					// 154.
        					if (direct==0)
        					{
        						position.x=-20;
        						y_temp=position.y=r.nextInt(75)+80;
        						mState=AnimationState.MOVE_LEFT;            						
        					}	
        					else
        					{
        						position.x=sSystemRegistry.contextParameters.gameWidth;
        						y_temp=position.y=r.nextInt(75)+80;
        						mState=AnimationState.MOVE_RIGHT;            						
        					}	
        					
        					sleep=1;
        					parentObject.setPosition(position);
        				}	
        			}	
        			break;
        		case SHOW:
        			{
        				float opacity=mSprite.getOpacity();
        				// Starting from 0.1, this passes 0.8 on the twelfth update (0.1 × 1.2^12 ≈
        				// 0.89), and opacity is then set to full.
        				opacity *=1.2;
        				if (opacity>0.8)
        				{
        					opacity=1.0f;
        					sleep=SLEEP_FIRST;
        					mState=AnimationState.WAIT;
        				}
        				mSprite.setOpacity(opacity);
        			}
        			break;
        		case HIDE:
        			mSprite.setOpacity(0.0f);
        			break;
        	}
		}
	}

	public void setSprite(SpriteComponent sprite)
	{
		mSprite = sprite;
	}
}
