/*
 * Holds a single tab, CHATS; MainActivity.selectTab ignores which tab it is given.
 */
package ru.pelraro.instantmessanger.flat.main;

/**
 * The main screen's tabs.
 */
final class MainTabs {
    enum Tab {
        CHATS
    }
}
