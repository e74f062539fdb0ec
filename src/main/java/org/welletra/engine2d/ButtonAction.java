/*
 * Moves one music button by lowering its parent's y by MusicGame.speed on each update, and draws
 * it with a size and bitmap taken from the UI system. Its type is chosen at random from four, and
 * its x is the UI's x for that type converted to game units. Once y falls below a threshold set by
 * the top border and the speed, the button switches from CONDITION_BTN_1 to CONDITION_BTN_2 and
 * clears the game's press state, which changes the bitmap. Drawing happens only after
 * setRenderComponent is called.
 */
package org.welletra.engine2d;

import com.welletra.tarabanyafree.TarabanyaActivity;

import java.util.Random;

public class ButtonAction extends GameComponent {
	public static final String TAG = ButtonAction.class.getSimpleName();
	public static final int TYPE_BTN_1 = 0;
	public static final int TYPE_BTN_2 = 1;
	public static final int TYPE_BTN_3 = 2;
	public static final int TYPE_BTN_4 = 3;
	public static final int CONDITION_BTN_1 = 0;
	public static final int CONDITION_BTN_3 = 1;
	public static final int CONDITION_BTN_2 = 2;
	
	    
	/**
	 * Stays -1 only until the constructor runs, which always sets a value from 0 to 3.
	 */
	private int type_btn = -1;
	private int condition_btn = CONDITION_BTN_1;
	private float x = 0;
	private float y = 0;
	private int index = 0;
	private GameObject object = null;	
	/**
	 * RenderComponent ( Received sprites from renderer to pass on to graphics
	 * system )
	 */
	private RenderComponent mRenderComponent;
	

	public ButtonAction(int index) {
		Random r = new Random();
		condition_btn = CONDITION_BTN_1;
		type_btn = r.nextInt(4);
		// viewScaleX is viewWidth / gameWidth, so dividing turns the UI's view x into game x; for
		// example, view x 360 at scale 1.5 gives 240.
		x = (int)(TarabanyaActivity.getInstance().getUiSystem().getXMusic(type_btn)/sSystemRegistry.contextParameters.viewScaleX);
		y = 500;
		this.index = index;
	}
	
	public int getType() {
		return type_btn;
	}
	
	public GameObject getObject() {
		return object;
	}
	
	public void setObject(GameObject object) {
		this.object = object;
	}
	
	public float getX() {
		return x;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getY() {
		return y;
	}
	
	public void setY(float y, int top_image) {
		this.y = y;
		// The condition check makes this fire once. For example, top_image 100 and speed 4 give a
		// threshold of 80, so y 79 switches the state and clears the press.
		if(this.y<top_image-5.0f*MusicGame.getInstance().getSpeed()&&condition_btn==CONDITION_BTN_1) {
			condition_btn = CONDITION_BTN_2;
			MusicGame.getInstance().clearPress();
		}
	}
	
	public void setCondition(int condition) {
		condition_btn = condition;
	}
	
	public int getCondition() {
		return condition_btn;
	}
	
	public int getIndex() {
		return index;
	}

	 @Override
	 public void update(float timeDelta, BaseObject parent) {
	 // Pre-cache properties
		 GameObject parentObject = (GameObject) parent;
		 DrawableFactory drawableFactory = sSystemRegistry.drawableFactory;

		 TextureLibrary textureLibrary =
				 sSystemRegistry.shortTermTextureLibrary;
	// Only interested if we have a Render component to put a Drawable into
		 if (mRenderComponent != null) {
			if (drawableFactory != null) {
				Vector2 position = parentObject.getPosition();
				// The step is a fixed MusicGame.speed per update and does not use timeDelta. setY
				// then stores the new y and may switch the condition before the bitmap is chosen
				// below.
				position.y -= MusicGame.speed;
				setY(position.y, MusicGame.BORDER);
				parentObject.setPosition(position);
				
				DrawableBitmap drawableBitmap =
						drawableFactory.allocateDrawableBitmap();
				// Width and height divide the UI size by separate axis scales, so the button is
				// not square in game units when the scales differ.
				drawableBitmap.setWidth((int)(TarabanyaActivity
						.getInstance().getUiSystem().getSizeBtnMusic()/sSystemRegistry.contextParameters.viewScaleX));
				drawableBitmap.setHeight((int)(TarabanyaActivity
						.getInstance().getUiSystem().getSizeBtnMusic()/sSystemRegistry.contextParameters.viewScaleY));
		
				// The bitmap is chosen by type and current condition, so a switch made in setY
				// shows in this same update.
				drawableBitmap.setTexture(textureLibrary
						.allocateTexture(TarabanyaActivity
								.getInstance()
								.getUiSystem()
								.getBitmapMusic(getType(), getCondition())));
				mRenderComponent.setDrawable(drawableBitmap); 
			}
		}
	 }

	 /**
	 * Set the render Component
	 *
	 * @param Render
	 */
	public final void setRenderComponent(RenderComponent Render) {
		mRenderComponent = Render;
	}

}
