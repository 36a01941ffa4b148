package com.ellavo.gui;

/** One top-level tab of the editor. */
public abstract class Tab {

    protected final EllaVoScreen screen;

    protected Tab(EllaVoScreen screen) {
        this.screen = screen;
    }

    public abstract String title();

    public abstract String subtitle();

    public abstract Icon icon();

    /** Draw the tab into the content area (y..y+h). */
    public abstract void render(Ui ui, int x, int y, int w, int h);

    /** Called when the tab is shown. */
    public void onShow() {}

    /** Called on entering the tab. */
    public void onEnter() {}
}
