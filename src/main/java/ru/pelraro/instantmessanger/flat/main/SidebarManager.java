package ru.pelraro.instantmessanger.flat.main;

import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The main screen's sidebar: the start drawer of its drawer layout.
 */
public class SidebarManager {
    public final DrawerLayout drawerLayout;

    public SidebarManager(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }
}
