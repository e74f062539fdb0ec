package org.welletra.engine2d;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;

/**
 * 
 * This class is the main interface between Framework and view system. The View
 * System will create this object, providing it with access to Activity and
 * Context. Optionally, the game can then be started and stopped, and paused and
 * resumed in response to system events such as back, open, etc.
 * 
 */
public class Game {
	//
	// Private members
	//
	// Our GameRenderer
	private GameRenderer mRenderer;
	// Our GameThread
	private GameThread mGameThread;
	// GameThread
	private Thread mGame;
	// Our game root
	private ObjectManager mGameRoot;
	// Ready to start the game
	private boolean mRunning;
	// Have we bootstrapped complete
	private boolean mBootstrapComplete;
	// Game context
	private ContextParameters mContextParameters;
	// Should we reload the gl state
	private boolean mGLDataLoaded;
	// GLSurfaceView
	private GLSurfaceView mSurfaceView;

	/**
	 * Tag for logging
	 */
	public static final String TAG = Game.class.getSimpleName();

	/**
	 * Constructor
	 */
	public Game() {
		DebugLog.w(TAG, "Game()");
		// Set state
		mRunning = false;
		mBootstrapComplete = false;
		mGLDataLoaded = false;
		// Create context parameter - used to pass view/application context etc
		// to the GameObjects
		mContextParameters = new ContextParameters();
	}

	/**
	 * Start the game running
	 */
	public void start() {
		// If not running then start loop
		if (mRunning == false) {
			// No game thread
			assert (mGame == null);
			Runtime r = Runtime.getRuntime();
			r.gc();
			// Create a thread that runs the game thread's loop
			DebugLog.w(TAG, "Start!");
			mGame = new Thread(mGameThread);
			mGame.setName("Game");
			mGame.start();
			// Flag we are off and running!
			mRunning = true;
		} else {
			// Else it already running so wake up
			mGameThread.resumeGame();
		}
	}

	/**
	 * Stop the game loop
	 */
	public void stop() {
		if (mRunning == true) {
			DebugLog.w(TAG, "stop!");
			// Wake up if we are frozen
			if (mGameThread.getPaused()) {
				mGameThread.resumeGame();
			}

			// Stop the game loop
			mGameThread.stopGame();

			// Make sure the game stops!
			try {
				mGame.join();
			} catch (InterruptedException e) {
				// If this thread is interrupted while waiting, the game thread is interrupted and
				// the references below are still cleared.
				mGame.interrupt();
			}

			// Flag we are now inactive
			mGame = null;

			// Flag we have stopped running
			mRunning = false;

			// Release References
			mSurfaceView = null;

		}
	}

	/**
	 * The game should be paused
	 */
	public void onPause() {
		// Flag we want to pause if we are running
		if (mRunning == true) {
			DebugLog.w(TAG, "onPause!");
			mGameThread.pauseGame();
		}
	}

	/**
	 * The game should be resumed
	 * 
	 * @param context
	 *            application
	 * @param force
	 *            wake up the running game instead of updating the context
	 */
	public void onResume(Context context, boolean force) {
		DebugLog.w(TAG, "onResume!");
		// Only a forced resume of a running game wakes the thread. Every other call just passes
		// the new context to the renderer and the registry.
		if ((force == true) && (mRunning == true)) {
			// Same instance so wake up game
			mGameThread.resumeGame();
		} else {
			// Update the context
			mRenderer.setContext(context);
			BaseObject.sSystemRegistry.contextParameters.context = context;
		}
	}

	/**
	 * Resets game - currently clears all objects
	 */
	public void reset() {
		BaseObject.sSystemRegistry.gameObjectFactory.reset();
		BaseObject.sSystemRegistry.gameObjectManager.reset();
		BaseObject.sSystemRegistry.levelSystem.reset();
	}

	/**
	 * Load new texture in GLSurfaceView
	 */
	public void loadNewTexture() {
		mSurfaceView.loadNewTexture();
	}

	/**
	 * Called when the render surface has been created. This should be called at
	 * least once in the lifetime of the process.
	 * 
	 * This calls allows us a callback that the rendering context that is
	 * created and maintained by the GLSurfaceView has been created. At this
	 * point we can load GPU data into the devices context.
	 */
	public void onSurfaceCreated() {
		DebugLog.w(TAG, "onSurfaceCreated!");
		// The level loads only on the first surface, or after onSurfaceLost has cleared
		// mGLDataLoaded.
		if (!mGLDataLoaded) {
			goToLevel();
		}
	}

	/**
	 * Called when the render surface has been lost.
	 * 
	 * We must Assume that the render context is lost and all GPU data needs to
	 * be reloaded.
	 */
	public void onSurfaceLost() {
		DebugLog.w(TAG, "onSurfaceLost!");
		mSurfaceView.flushTextures(BaseObject.sSystemRegistry.shortTermTextureLibrary);

		// Makes the next onSurfaceCreated reload the level and its textures.
		mGLDataLoaded = false;
	}

	/**
	 * Helper method to allow you to load a level It builds an array of
	 * resources that define what will be loaded from the assets and then
	 * creates the appropriate asset loaders to carry out the operation
	 */
	protected synchronized void goToLevel() {
		DebugLog.w(TAG, "goToLevel!");
		// Pre-cache
		ContextParameters contextParameters = BaseObject.sSystemRegistry.contextParameters;

		// Load a level
		BaseObject.sSystemRegistry.levelSystem.loadLevel(mGameRoot);
		
		Context context = contextParameters.context;
		
		mRenderer.setContext(context);		
		
		mSurfaceView.loadTextures(BaseObject.sSystemRegistry.shortTermTextureLibrary);
		
		// Notify the activity that the game resources are loaded
		TarabanyaActivity.getInstance().getHandler().sendEmptyMessage(Constants.MSG_FINISH_LOAD_TEXTURE);

		// Flag we have loaded data
		// FIXME: GL data is asumed to be loaded at this point, but never
		// checked.
		mGLDataLoaded = true;

		// Reset the time system by setting it to zero, thereby flushing it
		TimeSystem timeSystem = BaseObject.sSystemRegistry.timeSystem;
		timeSystem.reset();

		// Make sure we are running
		start();
	}
	
	/**
	 * Both setters change the level and then reload textures through the surface view, so
	 * setSurfaceView must have been called.
	 */
	public void setBackground() {
		BaseObject.sSystemRegistry.levelSystem.setBackground();
		loadNewTexture();
	}
	
	public void setMusic() {
		BaseObject.sSystemRegistry.levelSystem.setMusic();
		loadNewTexture();
	}

	/**
	 * Called when the surface view is ready to go
	 */
	public void onSurfaceReady() {
		DebugLog.w(TAG, "onSurfaceReady!");
		// If we were paused then wake up
		if (mGameThread.getPaused() && mRunning) {
			mGameThread.resumeGame();
		}
	}
	
	public void setState(GameObject.ActionType state, boolean isClick) {
		LogSystem.e("Game", "setState::isClick " + isClick + ", state = " + state);
		// The click flag changes only while no click is held, or for any IDLE_* state. The
		// player's action is set in every case.
		if(!TarabanyaActivity.getInstance().getRestrictsSystem().isClick()||state==GameObject.ActionType.IDLE_HAPPY||state==GameObject.ActionType.IDLE_NORMAL
				||state==GameObject.ActionType.IDLE_SADLY||state==GameObject.ActionType.IDLE_VERY_HAPPY||state==GameObject.ActionType.IDLE_VERY_SADLY) {
			TarabanyaActivity.getInstance().getRestrictsSystem().setClick(isClick);	
		}
		BaseObject.sSystemRegistry.gameObjectManager.getPlayer().setCurrentAction(state);
	}
	
	/**
	 * Set the surface view
	 * 
	 * @param view
	 *            that shows contents of Game
	 */
	public void setSurfaceView(GLSurfaceView view) {
		mSurfaceView = view;
	}

	/**
	 * Set up the framework against this activity/context
	 * 
	 * @param activity
	 *            Activity whose display size is used for rendering
	 */
	public void bootstrap(Activity activity) {
		// Get game rendering parameters
		// Android: Get the size of the view that we will render too.
		// Don't assume that the display is always fullscreen
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Game height is fixed at 512 and width follows the display aspect. A 480x800 display
		// gives (int)(512 * 0.6) = 307. A display exactly 512 wide keeps width 512 whatever its
		// height.
		int gameWidth = 512;
		int gameHeight = 512;
		// Does the device support the full resolution
		if (metrics.widthPixels != gameWidth) {
			// No
			float aspect = (float) metrics.widthPixels / (float) metrics.heightPixels;
			gameWidth = (int) ((float) gameHeight * aspect);
		}
		// Pass it on
		bootstrap(activity, metrics.widthPixels, metrics.heightPixels, gameWidth, gameHeight);
	}

	/**
	 * Setup
	 * 
	 * @param context
	 *            application context
	 * @param viewWidth
	 *            width of the current display panel
	 * @param viewHeight
	 *            height of the current display panel
	 * @param gameWidth
	 *            width of the game - what we would like to render at
	 * @param gameHeight
	 *            height of the game - what we would like to render at
	 */
	public void bootstrap(Context context, int viewWidth, int viewHeight, int gameWidth, int gameHeight) {
		// If not bootstrapped then do it
		if (mBootstrapComplete == false) {
			DebugLog.w(TAG, "bootstrap!");
			// Create the renderer
			mRenderer = new GameRenderer(context, this, gameWidth, gameHeight);

			// Init. OpenGL Operations
			BaseObject.sSystemRegistry.openGLSystem = new OpenGLSystem(null);

			// Store the context parameters
			ContextParameters contextParameters = mContextParameters;
			contextParameters.viewWidth = viewWidth;
			contextParameters.viewHeight = viewHeight;
			contextParameters.gameWidth = gameWidth;
			contextParameters.gameHeight = gameHeight;
			// View pixels per game unit. For 480x800 on 307x512 that is about 1.56 on both axes.
			contextParameters.viewScaleX = (float) viewWidth / (float) gameWidth;
			contextParameters.viewScaleY = (float) viewHeight / (float) gameHeight;
			contextParameters.context = context;
			// Replaces the registry's default parameters with this filled-in instance.
			BaseObject.sSystemRegistry.contextParameters = contextParameters;

			// Create a texture library
			TextureLibrary textureLibrary = new TextureLibrary();
			BaseObject.sSystemRegistry.shortTermTextureLibrary = textureLibrary;

			// Now we can actually instance the objects
			MainLoop gameRoot = new MainLoop();
			BaseObject.sSystemRegistry.soundSystem = new SoundSystem();			
			LevelSystem levelSystem = new LevelSystem();
			BaseObject.sSystemRegistry.levelSystem = levelSystem;
			GameObjectManager gameObectManager = new GameObjectManager();
			BaseObject.sSystemRegistry.gameObjectManager = gameObectManager;
			GameObjectFactory gameObjectFactory = new GameObjectFactory();
			BaseObject.sSystemRegistry.gameObjectFactory = gameObjectFactory;
			BaseObject.sSystemRegistry.levelBuilder = new LevelBuilder();	
			// Only the object manager is added to the root loop; the other systems are reached
			// through the registry.
			gameRoot.add(gameObectManager);
			BaseObject.sSystemRegistry.renderSystem = new RenderSystem();
			BaseObject.sSystemRegistry.vectorPool = new VectorPool();

			// Init. DrawableFactory
			BaseObject.sSystemRegistry.drawableFactory = new DrawableFactory();

			// Cache pointers to base objects
			mGameRoot = gameRoot;

			// Create our game thread that will run and update our game
			mGameThread = new GameThread(mRenderer);
			mGameThread.setGameRoot(mGameRoot);

			// Flag that we have bootstrapped
			mBootstrapComplete = true;
		}
	}

	/**
	 * Get GameRenderer
	 * 
	 * @return the game renderer
	 */
	public GameRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Method to determine if the game thread is currently paused or not
	 * 
	 * @return if the game is paused or not
	 */
	public boolean isPaused() {
		boolean paused = false;
		if ((mRunning == true) && (mGameThread != null) && (mGameThread.getPaused() == true)) {
			paused = true;
		}
		return paused;
	}
	
	public void stopSound() {
		// Safe before bootstrap, when soundSystem is still null.
		if(BaseObject.sSystemRegistry!=null&&BaseObject.sSystemRegistry.soundSystem!=null)
			BaseObject.sSystemRegistry.soundSystem.stopAll();
	}		
}
