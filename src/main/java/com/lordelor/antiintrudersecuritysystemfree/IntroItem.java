/*
 * Plain holder for one slide's data, filled once by the constructor and read back through the
 * getters.
 */
package com.lordelor.antiintrudersecuritysystemfree;

/**
 * One intro slide: the texts, the image and the background resource that IntroPagerAdapter shows.
 */
public class IntroItem {

    String title, description;
    /**
     * Resource ids: IntroActivity passes a drawable as the image and a color resource as the
     * background.
     */
    int imageResId, backgroundResId;

    public IntroItem(String title, String description, int imageResId, int backgroundResId) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
        this.backgroundResId = backgroundResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }
}
