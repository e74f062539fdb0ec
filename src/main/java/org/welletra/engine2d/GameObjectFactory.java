package org.welletra.engine2d;

import com.welletra.tarabanyafree.R;

import org.welletra.engine2d.GameObject.ActionType;

/**
 * Builds the game objects: the pet and the background effects (spider and web, butterflies,
 * snow, lights). Every object gets an animation component, a SpriteComponent whose clips sit at
 * the GameObject.ActionType ordinals the animation component plays, and a RenderComponent.
 * The frames are placeholder art, one image per clip (res/drawable/pet_*.png, fx_*.png).
 */
public class GameObjectFactory extends BaseObject {

    /**
     * LevelSystem keeps one flag per background type at ordinal - 8, so PLAYER_BGRND_1..4 must
     * stay at ordinals 8..11; INVALID and RESERVED hold places 0 and 7.
     */
    public enum GameObjectType {
        INVALID,
        PLAYER_FREE,
        SPIDER,
        PAUTINA,
        BATTERFLY,
        SNOW,
        LIGHT,
        RESERVED,
        PLAYER_BGRND_1,
        PLAYER_BGRND_2,
        PLAYER_BGRND_3,
        PLAYER_BGRND_4
    }

    // Seconds each frame is shown
    private static final float FRAME_TIME = 1.0f / 12.0f;
    // Frames of a looping clip (1 s) and of a clip played once (2 s)
    private static final int LOOP_FRAMES = 12;
    private static final int ACTION_FRAMES = 24;

    // The pet's clip images, by ActionType ordinal
    private static final int[] PET_CLIPS = {
            R.drawable.pet_idle_normal, R.drawable.pet_idle_sadly, R.drawable.pet_idle_very_happy,
            R.drawable.pet_idle_very_sadly, R.drawable.pet_idle_happy, R.drawable.pet_babochka,
            R.drawable.pet_batut, R.drawable.pet_glaza, R.drawable.pet_golova,
            R.drawable.pet_grusha, R.drawable.pet_happy_golova, R.drawable.pet_happy_kac,
            R.drawable.pet_happy_max, R.drawable.pet_listen, R.drawable.pet_metla,
            R.drawable.pet_morkovka, R.drawable.pet_noga_l, R.drawable.pet_noga_r,
            R.drawable.pet_obida, R.drawable.pet_radost, R.drawable.pet_romashka,
            R.drawable.pet_rot, R.drawable.pet_sadly_che, R.drawable.pet_sadly_noga,
            R.drawable.pet_sadly_zev, R.drawable.pet_smex, R.drawable.pet_sneg,
            R.drawable.pet_speak, R.drawable.pet_tanec_1, R.drawable.pet_tanec_2,
            R.drawable.pet_tanec_3, R.drawable.pet_tanec_4, R.drawable.pet_tanec_5,
            R.drawable.pet_tanec_6, R.drawable.pet_tanec_start, R.drawable.pet_top,
            R.drawable.pet_very_est_hochy, R.drawable.pet_very_happy_lya,
            R.drawable.pet_very_happy_nos, R.drawable.pet_very_happy_vert,
            R.drawable.pet_very_sadly_glaza, R.drawable.pet_very_sadly_vzdox, R.drawable.pet_ydar,
            R.drawable.pet_yxo, R.drawable.pet_yxo_l, R.drawable.pet_yxo_r
    };

    /**
     * @return the new object, not yet added to any manager; null for the background types,
     *         which have no art of their own here
     */
    public GameObject spawn(GameObjectType type, float x, float y, boolean flip) {
        GameObject object = null;
        switch (type) {
            case PLAYER_FREE:
                object = spawnPlayer(x, y);
                break;
            case SPIDER: {
                SpiderAnimationComponent animation = new SpiderAnimationComponent();
                SpriteComponent sprite = effectSprite(ActionType.SPIDER, R.drawable.fx_spider);
                addClip(sprite, ActionType.SPIDER_GLAZ,
                        R.drawable.fx_spider_glaz, LOOP_FRAMES, false);
                addClip(sprite, ActionType.SPIDER_MOVE,
                        R.drawable.fx_spider_move, LOOP_FRAMES, true);
                addClip(sprite, ActionType.SPIDER_MOVE_DOWN,
                        R.drawable.fx_spider_move_down, LOOP_FRAMES, true);
                animation.setSprite(sprite);
                object = spawnEffect(x, y, 40, SortConstants.GENERAL_OBJECT, animation, sprite);
                break;
            }
            case PAUTINA: {
                // PautinaAnimationComponent plays the SPIDER index, so the web's clip sits there.
                PautinaAnimationComponent animation = new PautinaAnimationComponent();
                SpriteComponent sprite = effectSprite(ActionType.SPIDER, R.drawable.fx_web);
                animation.setSprite(sprite);
                object = spawnEffect(x, y, 32, SortConstants.EFFECT, animation, sprite);
                break;
            }
            case BATTERFLY: {
                BatterflyAnimationComponent animation = new BatterflyAnimationComponent();
                SpriteComponent sprite = effectSprite(ActionType.BATTERFLY_1_MOVE_LEFT,
                        R.drawable.fx_butterfly_1_left);
                addClip(sprite, ActionType.BATTERFLY_1_MOVE_RIGHT,
                        R.drawable.fx_butterfly_1_right, LOOP_FRAMES, true);
                addClip(sprite, ActionType.BATTERFLY_2_MOVE_LEFT,
                        R.drawable.fx_butterfly_2_left, LOOP_FRAMES, true);
                addClip(sprite, ActionType.BATTERFLY_2_MOVE_RIGHT,
                        R.drawable.fx_butterfly_2_right, LOOP_FRAMES, true);
                animation.setSprite(sprite);
                object = spawnEffect(x, y, 32, SortConstants.FOREGROUND_EFFECT, animation, sprite);
                break;
            }
            case SNOW: {
                SnowAnimationComponent animation = new SnowAnimationComponent();
                SpriteComponent sprite = effectSprite(ActionType.SNOW, R.drawable.fx_snow);
                animation.setSprite(sprite);
                // The column a flake returns to when it wraps
                animation.setX(x);
                object = spawnEffect(x, y, 8, SortConstants.FOREGROUND_EFFECT, animation, sprite);
                break;
            }
            case LIGHT: {
                LightAnimationComponent animation = new LightAnimationComponent();
                SpriteComponent sprite = effectSprite(ActionType.LIGHT, R.drawable.fx_light);
                animation.setSprite(sprite);
                object = spawnEffect(x, y, 24, SortConstants.FOREGROUND_EFFECT, animation, sprite);
                break;
            }
            default:
                break;
        }
        return object;
    }

    /**
     * The pet fills the game area; IDLE_*, LISTEN, SPEAK and OBIDA loop, every other action
     * plays once.
     */
    private GameObject spawnPlayer(float x, float y) {
        GameObject player = new GameObject();
        player.getPosition().set(x, y);
        player.width = sSystemRegistry.contextParameters.gameWidth;
        player.height = sSystemRegistry.contextParameters.gameHeight;

        SpriteComponent sprite = new SpriteComponent();
        ActionType[] actions = ActionType.values();
        for (int i = 0; i < PET_CLIPS.length; i++) {
            ActionType action = actions[i];
            boolean loop = i <= ActionType.IDLE_HAPPY.ordinal()
                    || action == ActionType.LISTEN
                    || action == ActionType.SPEAK
                    || action == ActionType.OBIDA;
            addClip(sprite, action, PET_CLIPS[i], loop ? LOOP_FRAMES : ACTION_FRAMES, loop);
        }
        PlayerAnimationComponent animation = new PlayerAnimationComponent();
        animation.setSprite(sprite);
        RenderComponent render = new RenderComponent();
        render.setPriority(SortConstants.PLAYER);
        sprite.setRenderComponent(render);

        player.add(animation);
        player.add(sprite);
        player.add(render);
        return player;
    }

    /**
     * Effects start hidden (visible false): their components fade them in only from there.
     */
    private GameObject spawnEffect(float x, float y, int size, int priority,
            GameComponent animation, SpriteComponent sprite) {
        GameObject object = new GameObject();
        object.getPosition().set(x, y);
        object.width = size;
        object.height = size;
        object.visible = false;

        RenderComponent render = new RenderComponent();
        render.setPriority(priority);
        sprite.setRenderComponent(render);

        object.add(animation);
        object.add(sprite);
        object.add(render);
        return object;
    }

    /**
     * A sprite playing its first clip, a looping one; the effect adds its other clips.
     */
    private SpriteComponent effectSprite(ActionType action, int resourceId) {
        SpriteComponent sprite = new SpriteComponent();
        addClip(sprite, action, resourceId, LOOP_FRAMES, true);
        sprite.playAnimation(action.ordinal());
        return sprite;
    }

    private void addClip(SpriteComponent sprite, ActionType action, int resourceId,
            int frameCount, boolean loop) {
        Texture texture = sSystemRegistry.shortTermTextureLibrary.allocateTexture(resourceId);
        AnimationFrame[] frames = new AnimationFrame[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = new AnimationFrame(texture, FRAME_TIME);
        }
        sprite.addAnimation(action.ordinal(), frames, loop);
    }

    @Override
    public void reset() {
    }
}
