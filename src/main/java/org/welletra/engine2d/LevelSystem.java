/*
 * Sets up the scene for a session. loadLevel() spawns the player and the extras for the chosen
 * background through spawnObjects(), then builds and attaches the background object once.
 * setBackground() reads the activity's background choice and asks the factory once for the
 * matching background type. It then adds decorations: a spider and web, a butterfly, 35 snow
 * objects or five lights. reset() detaches the background from the root it was added to and clears
 * the per-type flags, so the next load repeats the one-time spawns.
 */
package org.welletra.engine2d;

import org.welletra.engine2d.GameObjectFactory.GameObjectType;

import com.welletra.tarabanyafree.TarabanyaActivity;

public class LevelSystem extends BaseObject
{

    public int mHeightInTiles;
    public int mWidthInTiles;
    public int mTileWidth;
    public int mTileHeight;
    public GameObject mBackgroundObject;
    public ObjectManager mRoot;
    private GameObject mMusicObject;
    /**
     * Set when a background type has gone through the factory; reset() replaces the array with all
     * false.
     */
    private boolean[] texture_loaded={false,false,false,false,false};

    private int mAttempts;
    private Level mCurrentLevel;
    public static final String TAG = LevelSystem.class.getSimpleName();

    public LevelSystem()
    {
        reset();
    }

    @Override
    public void reset()
    {
        // Both references are needed, because the object is taken out of the root it was added to
        // in loadLevel() after its own components are cleared.
        if (mBackgroundObject != null && mRoot != null)
        {
            mBackgroundObject.removeAll();
            mBackgroundObject.commitUpdates();
            mRoot.remove(mBackgroundObject);
            mRoot=null;
        }
        mBackgroundObject = null;
        texture_loaded=new boolean[]{false,false,false,false,false};
        mAttempts = 0;
        mCurrentLevel = null;
    }

    public float getLevelWidth()
    {
        // Integer product converted to float; for example, 20 tiles of 32 pixels gives 640.
        return mWidthInTiles * mTileWidth;
    }

    public float getLevelHeight()
    {
        return mHeightInTiles * mTileHeight;
    }

    public boolean loadLevel(ObjectManager root)
    {
        DebugLog.w(TAG,"loadLevel!");
        boolean success = false;
        try
        {
            LevelBuilder lb = sSystemRegistry.levelBuilder;
            spawnObjects();
            // The background is built only on the first load after a reset; mRoot records where it
            // went so that reset() can remove it.
            if (mBackgroundObject == null)
            {
                mBackgroundObject = lb.buildBackground(TarabanyaActivity.getInstance().getBackground(), sSystemRegistry.contextParameters.gameWidth, sSystemRegistry.contextParameters.gameHeight);
                root.add(mBackgroundObject);
                mRoot = root;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }

    public void incrementAttemptsCount()
    {
        mAttempts++;
    }

    public int getAttemptsCount()
    {
        return mAttempts;
    }

    public Level getCurrentLevel()
    {
        return mCurrentLevel;
    }

    public void spawnObjects()
    {
        GameObjectFactory factory = sSystemRegistry.gameObjectFactory;
        GameObjectManager manager = sSystemRegistry.gameObjectManager;
        if (factory != null && manager != null)
        {

            DebugLog.d("LevelSystem", "Spawning Objects!");

            // The player is spawned at the origin and registered both as a managed object and as
            // the manager's player.
            GameObject player = factory.spawn(GameObjectType.PLAYER_FREE, 0, 0, false);
            if (player != null)
            {
                manager.add(player);
                manager.setPlayer(player);
            }

            setBackground();

        }
    }

    public void setMusic()
    {
        GameObjectManager manager = sSystemRegistry.gameObjectManager;
        // One wrapper at a time: resume() clears the flag but leaves the old wrapper in the tree.
        if (!MusicGame.getInstance().isCreateObject())
        {
            manager.remove(mMusicObject);
            mMusicObject = MusicGame.getObject();
            manager.add(mMusicObject);
        }
    }

    public void setBackground()
    {
        GameObjectType type = null;
        int back=TarabanyaActivity.getInstance().getBackground();
        
        BackgroundComponent.setIndex(back);
        GameObjectFactory factory = sSystemRegistry.gameObjectFactory;
        GameObjectManager manager = sSystemRegistry.gameObjectManager;
        
        // Seven choices map onto four background types: 1, 4 and 6 share type 2, and 2 and 5 share
        // type 3.
        switch(back)
        {
            case 0: type=GameObjectType.PLAYER_BGRND_1;
                break;
            case 1: type=GameObjectType.PLAYER_BGRND_2;
                break;
            case 2: type=GameObjectType.PLAYER_BGRND_3;
                break;
            case 3: type=GameObjectType.PLAYER_BGRND_4;
                break;
            case 4: type=GameObjectType.PLAYER_BGRND_2;
                break;
            case 5: type=GameObjectType.PLAYER_BGRND_3;
                break;
            case 6: type=GameObjectType.PLAYER_BGRND_2;
                break;
        }
        
        // background textures are indexed from ordinal 8 of the object types
        if (factory != null && manager != null && (texture_loaded[type.ordinal()-8]==false))
        {
            // Only the first request for a type since reset() reaches the factory; the returned
            // object is not added to the manager here.
            factory.spawn(type, 0, 0, false);
            texture_loaded[type.ordinal()-8]=true;
        }

        // The snow loop reads pairs from the two arrays by index, so this count must stay at or
        // below their lengths (48 x values, 49 y values).
        int count_snow=35;
        
        int w=sSystemRegistry.contextParameters.gameWidth;
        int h= sSystemRegistry.contextParameters.gameHeight;
        
        // Positions are integer fractions of the game size; with w = 800, w/3 is 266 after integer
        // division and w-w/4 is 600.
        int[] snowPositionX=new int[]{20,w/4,w/3,w/2+5,w-w/3,w-w/4,w-20,
                                    20,w/4,w/3,w/2,w-w/3,w-w/4+10,w-20,
                                    20,w/4-10,w/3,w/2,w-w/3+10,w-w/4,w-20,
                                    20,w/4,w/3-10,w/2, w-w/3,w-w/4,w-20, w/10,w/7,w/5, 
                                    w/2-30,w-w/5,w-w/7,w-w/10,
                                    w/10,w/7,w/5,w/2-20,w-w/5,w-w/7,w-w/10,w/2-10, 
                                    w/2,w/2+10,w/2,w/2-10,w/2+10};
        
       int[] snowPositionY=new int[]{20,h/4,h/3+10,h/2+15,h-h/3,h-h/4, h-20,
                                   h-20,h-h/4-10,h-h/3,h-h/3,h/2+10,h/4,20, 
                                   h/10,h/7,h/5-10,h/3-20,h-h/5,h-h/7,h-h/10,
                                   h-h/10,h-h/7,h-h/5, h/2-20,h/5,h/7,h/10,
                                   20,h/4+5,h/3-15,h/2, h-h/3,h-h/4, h-40,h/10, 
                                   h/7-10,h/5, h/3-20,h-h/5,h-h/7,h-h/10,20,h/4,
                                   h/3+10,h/2+30,h-h/3,h-h/4,h-20};
        
        GameObject spider_pautina=null;
        GameObject spider_nog=null;
        // Extras follow the raw choice, not the mapped type: choices 4 and 6 both use type 2 but
        // get a butterfly and lights respectively.
        switch(back)
        {
            case 0:
                    // Spider and web start at (-100,-100), the same point where the light
                    // component parks its hidden objects.
                    spider_nog=factory.spawn(GameObjectType.SPIDER, -100, -100, false);
                    if (spider_nog!=null)
                    {
                        manager.add(spider_nog);
                    }
                    spider_pautina=factory.spawn(GameObjectType.PAUTINA, -100, -100, false);
                    if (spider_pautina!=null)
                    {    
                        manager.add(spider_pautina);
                    }
                break;
            case 1:
            case 3:
            case 4:
                spider_nog=factory.spawn(GameObjectType.BATTERFLY, -100, -100, false);
                    if (spider_nog!=null)
                    {
                        manager.add(spider_nog);
                    }
                break;
            case 2:
            case 5:
                    // Snow objects are the only extras placed at computed positions; for example,
                    // i = 1 uses (w/4, h/4).
                    for(int i=0;i<count_snow;i++)
                    {
                        GameObject snow=factory.spawn(GameObjectType.SNOW, snowPositionX[i], snowPositionY[i], false);
                        if (snow!=null)
                        {
                            manager.add(snow);
                        } 
                    }
                break;
            case 6:
                    for(int i=0;i<5;i++)
                    {
                        GameObject light=factory.spawn(GameObjectType.LIGHT, -100, -100, false);
                        if (light!=null)
                        {
                            manager.add(light);
                        } 
                    }
                break;
        }
    }

}
