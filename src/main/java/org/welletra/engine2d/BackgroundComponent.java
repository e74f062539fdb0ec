package org.welletra.engine2d;

/**
 * Draws one full-size background picked from mTexture by the static index. It is rebuilt in the
 * PRE_DRAW phase of every update.
 */
public class BackgroundComponent extends GameComponent {
    public static final int BACKGROUND_COUNT = 7;
    /**
     * Static, so one setIndex call switches the background for every instance at once.
     */
    private static int index = 0;
    /**
     * RenderComponent to put a Drawable in if relevant
     */
    private RenderComponent mRenderComponent;
    /**
     * Background textures
     */
    private Texture[] mTexture = null;

    /**
     * Width to render this component
     */
    private int mWidth;

    /**
     * Height to render this component
     */
    private int mHeight;

    /**
     * Constructor
     *
     * @param width   desired draw width
     * @param height  desired draw height
     * @param texture background textures to choose from
     */
    public BackgroundComponent(int width, int height, Texture[] texture) {
        // reset() must run first, because it zeroes the size and clears the textures that setup
        // and setUseTexture set next.
        reset();
        // Called to perform initial allocation
        setup(width, height);
        // Set the textures we are going to choose from
        setUseTexture(texture);
        // Update during the pre draw game component phase
        setPhase(GameComponent.ComponentPhases.PRE_DRAW.ordinal());
    }

    /**
     * Clears all four GameObject effect flags, then sets at most one. Index 0 turns on spider, 1,
     * 3 and 4 butterfly, 2 and 5 snow, and 6 light. Any other value leaves every flag off but is
     * still stored as index.
     */
    public static void setIndex(int newIndex) {
        GameObject.isSpider = false;
        GameObject.isSnow = false;
        GameObject.isButterfly = false;
        GameObject.isLight = false;

        switch (newIndex) {
            case 0:
                GameObject.isSpider = true;
                break;

            case 1:
                GameObject.isButterfly = true;
                break;

            case 2:
                GameObject.isSnow = true;
                break;

            case 3:
                GameObject.isButterfly = true;
                break;

            case 4:
                GameObject.isButterfly = true;
                break;

            case 5:
                GameObject.isSnow = true;
                break;

            case 6:
                GameObject.isLight = true;
                break;
        }

        index = newIndex;
    }

    public BackgroundComponent(int width, int height) {
        // Called to perform initial allocation
        reset();
        setup(width, height);
        // Update during the pre draw game component phase
        setPhase(GameComponent.ComponentPhases.PRE_DRAW.ordinal());
    }

    public BackgroundComponent() {
        // Called to perform initial allocation
        reset();
        // Update during the pre draw game component phase
        setPhase(GameComponent.ComponentPhases.PRE_DRAW.ordinal());
    }

    /**
     * Reset the assets
     */
    @Override
    public void reset() {
        mWidth = 0;
        mHeight = 0;
        mRenderComponent = null;
        mTexture = null;
    }

    /**
     * Called to perform initial allocation
     *
     * @param width  desired width
     * @param height desired height
     */
    public void setup(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set the array of textures to choose the background from
     *
     * @param texture background textures
     */
    public void setUseTexture(Texture[] texture) {
        mTexture = texture;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        // Pre-cache properties
        DrawableFactory drawableFactory = sSystemRegistry.drawableFactory;
        // Nothing is drawn until setRenderComponent is called, and reset() clears it again.
        if (mRenderComponent != null) {
            if (drawableFactory != null) {
                DrawableBitmap background = drawableFactory
                        .allocateDrawableBitmap();
                // Needs setUseTexture with an array longer than index. The (width, height) and
                // no-argument constructors leave mTexture null.
                background.setTexture(mTexture[index]);
                background.setWidth(mWidth);
                background.setHeight(mHeight);
                mRenderComponent.setDrawable(background);
            }
        }
    }

    /**
     * Set the render Component
     *
     * @param Render
     */
    public void setRenderComponent(RenderComponent Render) {
        mRenderComponent = Render;
    }

}
