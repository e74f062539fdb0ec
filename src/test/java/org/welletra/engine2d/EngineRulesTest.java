/*
 * Checks engine rules without an activity. SpriteComponent times frames and switches clips,
 * drawing through a RenderComponent into a RenderSystem queue. GameObject runs its components by
 * phase and applies adds and removes on a later update. TextureLibrary hands back one Texture per
 * resource id across load and invalidate. The tests set fields of the static
 * BaseObject.sSystemRegistry directly, so each installs the systems it uses before building
 * objects.
 */
package org.welletra.engine2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EngineRulesTest {

    /**
     * Appends its name to a shared log on each update, so the log records the order in which
     * GameObject ran its components.
     */
    private static class Recorder extends GameComponent {
        final String name;
        final List<String> log;

        Recorder(String name, GameComponent.ComponentPhases phase, List<String> log) {
            this.name = name;
            this.log = log;
            setPhase(phase.ordinal());
        }

        @Override
        public void update(float timeDelta, BaseObject parent) {
            log.add(name);
        }
    }

    /**
     * The texture of the most recently queued render element, which is what the last update drew;
     * it throws on an empty queue.
     */
    private static Texture shown(RenderSystem renderSystem) {
        ArrayList<RenderSystem.RenderElement> queue = renderSystem.mQueue;
        return queue.get(queue.size() - 1).drawable.mTexture;
    }

    @Test
    public void spriteStepsFramesSwitchesOnlyOnNewClipAndEndsOneShot() {
        BaseObject.sSystemRegistry.drawableFactory = new DrawableFactory();
        RenderSystem renderSystem = new RenderSystem();
        BaseObject.sSystemRegistry.renderSystem = renderSystem;
        Texture a = new Texture(1);
        Texture b = new Texture(2);
        AnimationFrame[] frames = {new AnimationFrame(a, 0.1f), new AnimationFrame(b, 0.1f)};
        SpriteComponent sprite = new SpriteComponent();
        sprite.addAnimation(0, frames, true);
        sprite.addAnimation(1, frames, false);
        RenderComponent render = new RenderComponent();
        sprite.setRenderComponent(render);
        GameObject object = new GameObject();
        object.add(sprite);
        object.add(render);

        sprite.playAnimation(0);
        // Each frame lasts 0.1. At 0.05 the first frame shows, at 0.15 the second, and at 0.25 the
        // loop wraps back to the first.
        object.update(0.05f, null);
        assertSame(a, shown(renderSystem));
        object.update(0.1f, null);
        assertSame(b, shown(renderSystem));
        object.update(0.1f, null);
        assertSame(a, shown(renderSystem));
        // A looping clip never reports finished, however much time passes.
        object.update(10f, null);
        assertFalse(sprite.animationFinished());

        sprite.playAnimation(1);
        // At 0.15 the one-shot clip is on its second frame; 0.1 more brings it to 0.25, past its
        // 0.2 length, so it finishes and holds frame b.
        object.update(0.15f, null);
        // asking again for the clip that plays keeps its time
        sprite.playAnimation(1);
        assertFalse(sprite.animationFinished());
        object.update(0.1f, null);
        assertTrue(sprite.animationFinished());
        assertSame(b, shown(renderSystem));

        // coming back to a clip restarts it
        sprite.playAnimation(0);
        sprite.playAnimation(1);
        object.update(0.15f, null);
        assertFalse(sprite.animationFinished());
    }

    @Test
    public void componentsRunInPhaseOrderAndChangesWaitForTheNextUpdate() {
        final List<String> log = new ArrayList<String>();
        final GameObject object = new GameObject();
        // Not yet added; first swaps itself for it during its own update.
        final Recorder late = new Recorder("late", GameComponent.ComponentPhases.THINK, log);
        Recorder first = new Recorder("first", GameComponent.ComponentPhases.THINK, log) {
            @Override
            public void update(float timeDelta, BaseObject parent) {
                super.update(timeDelta, parent);
                assertSame(object, parent);
                object.remove(this);
                object.add(late);
            }
        };
        object.add(new Recorder("draw", GameComponent.ComponentPhases.DRAW, log));
        object.add(first);
        object.add(new Recorder("animation", GameComponent.ComponentPhases.ANIMATION, log));

        object.update(0f, null);
        // Components run THINK, then ANIMATION, then DRAW, whatever order they were added in. The
        // swap made inside first's update does not show until the next update.
        assertEquals(Arrays.asList("first", "animation", "draw"), log);
        log.clear();
        object.update(0f, null);
        assertEquals(Arrays.asList("late", "animation", "draw"), log);
    }

    @Test
    public void textureLibraryKeepsOneTexturePerResource() {
        BaseObject.sSystemRegistry.openGLSystem = new OpenGLSystem(null);
        TextureLibrary library = new TextureLibrary();
        Texture texture = library.allocateTexture(7);
        assertSame(texture, library.allocateTexture(7));
        assertNotSame(texture, library.allocateTexture(8));

        library.loadAll();
        // The GL name given at the first loadAll must survive a later loadAll that loads only the
        // new texture.
        int name = texture.name;
        Texture later = library.allocateTexture(9);
        assertFalse(later.loaded);
        library.loadAll();
        assertTrue(later.loaded);
        assertEquals(name, texture.name);

        // invalidateAll marks textures unloaded but keeps them, so id 7 returns the same object,
        // which loads again.
        library.invalidateAll();
        assertFalse(texture.loaded);
        assertSame(texture, library.allocateTexture(7));
        library.loadAll();
        assertTrue(texture.loaded);
    }
}
