/*
 * Builds the fixed background object. It pairs a render component at background priority with a
 * background component that holds seven textures, and adds both to one new game object. The image
 * to show is set as a class-wide index on the background component, taken from the activity's
 * current choice.
 */
package org.welletra.engine2d;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.TarabanyaActivity;

public class LevelBuilder extends BaseObject
{

    @Override
    public void reset()
    {

    }

    // Создание фона игры для уровня
    public GameObject buildBackground(int backgroundIndex, int tot_width, int tot_height)
    {
        TextureLibrary library = sSystemRegistry.shortTermTextureLibrary;
        GameObject background = new GameObject();
        // Always returns an object; it is empty when the library is missing or backgroundIndex is
        // negative.
        if (library != null && backgroundIndex > -1)
        {

            RenderComponent render = new RenderComponent();
            render.setPriority(SortConstants.BACKGROUND_START);
            
            // The array is sized by BACKGROUND_COUNT but filled with seven entries, so that
            // constant must be at least 7.
            Texture[] texture=new Texture[BackgroundComponent.BACKGROUND_COUNT];
            texture[0]=library.allocateTexture(R.drawable.f1);
            texture[1]=library.allocateTexture(R.drawable.f2);
            texture[2]=library.allocateTexture(R.drawable.f3);
            texture[3]=library.allocateTexture(R.drawable.f4);
            texture[4]=library.allocateTexture(R.drawable.f5);
            texture[5]=library.allocateTexture(R.drawable.f6);
            texture[6]=library.allocateTexture(R.drawable.f7);
            
            BackgroundComponent bg = new BackgroundComponent(tot_width,tot_height,texture);
            
            // The shown image comes from the activity, not from backgroundIndex, which only
            // decides whether anything is built.
            int back=TarabanyaActivity.getInstance().getBackground();
            BackgroundComponent.setIndex(back);
            
            bg.setRenderComponent(render);
            render.setCameraRelative(false);
            background.add(bg);
            background.add(render);
        }

        return background;
    }


}
