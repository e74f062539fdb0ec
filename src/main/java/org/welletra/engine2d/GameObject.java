/*
 * Holds one entity's position, size, visible flag and current action on top of the component list
 * it inherits. The constructor allocates the position vector and then calls reset(), which clears
 * the components, commits that change, and zeroes position and size. Class-wide static flags are
 * read by components such as the light animation to decide whether their objects show.
 */
package org.welletra.engine2d;

public class GameObject extends PhasedObjectManager
{

    public boolean visible = true;
    public float   width;
    public float   height;

    /**
     * Static, so one value is shared by every object, and changing it affects all instances at
     * once.
     */
    public static boolean isSnow = false;
    public static boolean isSpider = true;
    public static boolean isButterfly = false;
    public static boolean isLight = false;

    private ActionType mCurrentAction;
    private Vector2    mPosition;

    public GameObject()
    {
        super();
        // The vector must exist before reset() runs, because reset() zeroes it.
        mPosition = new Vector2();
        reset();
    }

    /**
     * Components pass ordinal() of these constants as animation indices (the light animation plays
     * LIGHT.ordinal()), so reordering or inserting constants shifts those indices.
     */
    public enum ActionType
    {
        IDLE_NORMAL,
        IDLE_SADLY, 
        IDLE_VERY_HAPPY, 
        IDLE_VERY_SADLY,
        IDLE_HAPPY,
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
        SNOW,
        SPIDER,
        SPIDER_GLAZ,
        SPIDER_MOVE,
        SPIDER_MOVE_DOWN,
        PAUTINA,
        BATTERFLY_1_MOVE_LEFT,
        BATTERFLY_1_MOVE_RIGHT,
        BATTERFLY_2_MOVE_LEFT,
        BATTERFLY_2_MOVE_RIGHT,
        LIGHT,
    }
    @Override
    public void reset()
    {
        removeAll();
        commitUpdates();
        mPosition.zero();
        width = 0.0f;
        height = 0.0f;
    }

    /**
     * Returns the live vector, not a copy, so changing its fields moves the object.
     */
    public final Vector2 getPosition()
    {
        return mPosition;
    }

    public final void setPosition(Vector2 position)
    {
        // The stored vector instance stays the same; the argument is not kept as the field.
        mPosition.set(position);
    }

    public final float getCenteredPositionX()
    {
        return mPosition.x + width / 2;
    }

    public final float getCenteredPositionY()
    {
        return mPosition.y + height / 2;
    }

    public int lastReceivedHitType;

    public final ActionType getCurrentAction()
    {
        return mCurrentAction;
    }

    public final void setCurrentAction(ActionType currentAction)
    {
        mCurrentAction = currentAction;
    }
}
