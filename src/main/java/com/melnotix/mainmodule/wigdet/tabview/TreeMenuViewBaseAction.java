package com.melnotix.mainmodule.wigdet.tabview;

/**
 * Implemented by the views shown in a TreeMenuExpandTabView drop-down; called when the drop-down
 * opens and closes.
 */
public interface TreeMenuViewBaseAction {
    void show();

    void hide();
}
