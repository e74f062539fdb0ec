/*
 * Drives one butterfly sprite through a state machine in the animation phase. While the shared
 * GameObject.isButterfly flag is on, a hidden object fades in, waits, then crosses the screen from
 * one edge to the other with a vertical wobble, and waits again before the next pass. When the
 * flag turns off, the object is made transparent, parked at (-100, -100) and marked invisible. The
 * sleep counter serves both WAIT, where it times the pause, and the move states, where it limits
 * steps to every second update. Nothing happens until setSprite is called.
 */
package org.welletra.engine2d;

import java.util.Random;

public class BatterflyAnimationComponent extends GameComponent {
	private enum AnimationState {
		MOVE_LEFT_1, MOVE_LEFT_2, MOVE_RIGHT_1, MOVE_RIGHT_2, SHOW, WAIT, HIDE
	}

	public static final String TAG = BatterflyAnimationComponent.class.getSimpleName();

    private Random r = new Random();
	public static final int SLEEP = 200;
	public static final int SLEEP_FIRST = 100;
	
	/**
	 * Countdown in updates; it is left only when it drops below zero, so a value of 100 lasts 101
	 * updates.
	 */
	private int sleep;
	
	private AnimationState mState;
	private SpriteComponent mSprite;
	
	/**
	 * Baseline height picked when a pass starts; the wobble swings around it and picks a new
	 * pattern each time the sprite crosses it.
	 */
	private float y;
	private static final int Y_MIN = 25;
	private static final int Y_MAX = 40;
	private static final int DY = 2;
	/**
	 * force true selects the wider Y_MAX swing and false the Y_MIN swing; direct true moves toward
	 * +y. Both are re-rolled at the baseline and keep their values across reset.
	 */
	private boolean force = false;	
	private boolean direct = true;	

	public BatterflyAnimationComponent() {
        setPhase(GameComponent.ComponentPhases.ANIMATION.ordinal());
        reset();
    }

	@Override
	public void reset() {
		// Starting in HIDE with no sprite keeps update idle until setSprite is called and the flag
		// is on.
		mState = AnimationState.HIDE;
		mSprite = null;
		sleep = SLEEP + SLEEP_FIRST;
	}

	@Override
	public void update(float timeDelta, BaseObject parent) {
		if (mSprite != null) {
			GameObject object = (GameObject) parent;
			
			// Visibility is matched to the global flag before the switch. A hidden object starts
			// its fade-in only when the flag is on, which BackgroundComponent.setIndex sets for
			// background indices 1, 3 and 4.
			if (!object.visible) {
				if (GameObject.isButterfly) {
					mSprite.setOpacity(0.1f);
					object.visible = true;
					mState = AnimationState.SHOW;					
				} else {
					mState = AnimationState.HIDE;
				}
			} else if (!GameObject.isButterfly){
				// The flag went off while the object was shown, so the object is parked
				// off-screen. The next SHOW starts again from opacity 0.1.
				mState = AnimationState.HIDE;
				
				Vector2 position = object.getPosition();
				position.x = -100;
				position.y = -100;
				object.setPosition(position);
				object.visible = false;
			}
			
			switch (mState) {
			case HIDE:
				mSprite.setOpacity(0f);
				break;
			case SHOW:
				float opasity = mSprite.getOpacity();
				// Opacity grows by 20% per update. From 0.1 it passes 0.8 after 12 updates (0.1 ×
				// 1.2^12 ≈ 0.89) and then snaps to 1.
				opasity = (float) (opasity * 1.2);
				if(opasity>0.8) {
					opasity = 1f;
					sleep = SLEEP_FIRST;
					mState = AnimationState.WAIT;
				}
				
				mSprite.setOpacity(opasity);
				break;
			case WAIT:
				sleep--;
				if (sleep < 0) {
					// variant picks sprite variant 1 or 2, and side picks the start edge.
					// States starting at x = -50 move toward +x, and states starting at gameWidth
					// move toward -x. Start y is 150 to 349.
					int variant = r.nextInt(2);
					int side = r.nextInt(2);
						
					Vector2 position = object.getPosition();
					
					
					if (variant == 0) {
						if (side == 0) {
							position.x = -50;
							position.y = r.nextInt(200) + 150;
							mState = AnimationState.MOVE_LEFT_1;
						} else {
							position.x = sSystemRegistry.contextParameters.gameWidth;
							position.y = r.nextInt(200) + 150;
							mState = AnimationState.MOVE_RIGHT_1;
						}
					} else {
						if (side == 0) {
							position.x = -50;
							position.y = r.nextInt(200) + 150;
							mState = AnimationState.MOVE_LEFT_2;
						} else {
							position.x = sSystemRegistry.contextParameters.gameWidth;
							position.y = r.nextInt(200) + 150;
							mState = AnimationState.MOVE_RIGHT_2;
						}
					}
					// The start height becomes the wobble baseline. Setting sleep to 1 makes the
					// first step land two updates later.
					y = position.y;
					sleep = 1;
					object.setPosition(position);
				}
				break;
			case MOVE_LEFT_1:
				// The animation is requested on every update, but the position changes only on
				// every second one, because sleep is reset to 1 after each step.
				mSprite.playAnimation(GameObject.ActionType.BATTERFLY_1_MOVE_LEFT
						.ordinal());

				Vector2 position = object.getPosition();

				sleep--;
				if (sleep < 0) {
					sleep = 1;
					// The pass ends once x reaches gameWidth, after gameWidth + 50 one-unit steps.
					// The object then waits SLEEP (200) updates before a new pass is picked.
					if (position.x < sSystemRegistry.contextParameters.gameWidth) {
						position.x += 1;
						
						// Start y is a whole number and y moves by DY = 2, so the sprite lands
						// exactly on the baseline on each swing and rolls a new amplitude and
						// direction there.
						if((int)y==(int)position.y) {
							force = r.nextBoolean();
							direct = r.nextBoolean();
						}
						
						// y moves DY per step until it is past baseline plus amplitude; the next
						// step flips direction without moving. With a baseline of 200 and Y_MIN,
						// the sprite peaks at 226 and bottoms at 174.
						if(force) {
							if(direct) {
								if((int)(y+Y_MAX)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MAX)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}							
						} else {
							if(direct) {
								if((int)(y+Y_MIN)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MIN)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}
						}
						object.setPosition(position);
					} else {
						sleep = SLEEP;
						mState = AnimationState.WAIT;
					}
				}
				break;
			// Same stepping and wobble as MOVE_LEFT_1, using the second sprite variant's
			// animation.
			case MOVE_LEFT_2:
				mSprite.playAnimation(GameObject.ActionType.BATTERFLY_2_MOVE_LEFT
						.ordinal());

				position = object.getPosition();

				sleep--;
				if (sleep < 0) {
					sleep = 1;
					if (position.x < sSystemRegistry.contextParameters.gameWidth) {
						position.x += 1;
						
						if((int)y==(int)position.y) {
							force = r.nextBoolean();
							direct = r.nextBoolean();
						}
						
						if(force) {
							if(direct) {
								if((int)(y+Y_MAX)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MAX)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}							
						} else {
							if(direct) {
								if((int)(y+Y_MIN)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MIN)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}
						}
						object.setPosition(position);
					} else {
						sleep = SLEEP;
						mState = AnimationState.WAIT;
					}
				}
				break;
			// Mirror of MOVE_LEFT_1: it starts at gameWidth and steps x down by 1 until x is no
			// longer above -50, then waits SLEEP updates.
			case MOVE_RIGHT_1:
				mSprite.playAnimation(GameObject.ActionType.BATTERFLY_1_MOVE_RIGHT
						.ordinal());

				position = object.getPosition();

				sleep--;
				if (sleep < 0) {
					sleep = 1;
					if (position.x > -50) {
						position.x -= 1;
						
						if((int)y==(int)position.y) {
							force = r.nextBoolean();
							direct = r.nextBoolean();
						}
						
						if(force) {
							if(direct) {
								if((int)(y+Y_MAX)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MAX)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}							
						} else {
							if(direct) {
								if((int)(y+Y_MIN)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MIN)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}
						}
						object.setPosition(position);
					} else {
						sleep = SLEEP;
						mState = AnimationState.WAIT;
					}
				}
				break;
			// Same as MOVE_RIGHT_1, using the second sprite variant's animation.
			case MOVE_RIGHT_2:
				mSprite.playAnimation(GameObject.ActionType.BATTERFLY_2_MOVE_RIGHT
						.ordinal());

				position = object.getPosition();

				sleep--;
				if (sleep < 0) {
					sleep = 1;
					if (position.x > -50) {
						position.x -= 1;
						
						if((int)y==(int)position.y) {
							force = r.nextBoolean();
							direct = r.nextBoolean();
						}
						
						if(force) {
							if(direct) {
								if((int)(y+Y_MAX)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MAX)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}							
						} else {
							if(direct) {
								if((int)(y+Y_MIN)<(int)position.y) direct = direct?false:true;
								else {
									position.y+=DY;
								}
							} else {
								if((int)(y-Y_MIN)>(int)position.y) direct = direct?false:true;
								else {
									position.y-=DY;
								}
							}
						}
						object.setPosition(position);
					} else {
						sleep = SLEEP;
						mState = AnimationState.WAIT;
					}
				}
				break;
			}
		}
	}

	/**
	 * The sprite must be set before update has any effect; its opacity and animation are driven
	 * only from update.
	 */
	public void setSprite(SpriteComponent sprite) {
		this.mSprite = sprite;
	}
}
