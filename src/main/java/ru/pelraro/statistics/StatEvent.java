/*
 * Each constant's name is the event name that EventBuilder logs, so renaming a constant changes
 * what the log shows.
 */
package ru.pelraro.statistics;

/**
 * Names of the statistics events.
 */
public enum StatEvent {
    Call_myself, Calls_Accepted, Calls_Connected, Calls_10s, Chat_Menu_Delete_History, Chat_Popup_Answer,
    Chat_Popup_Show, Delete_user, Invite_received, Livechats_Chat_Message_send, MadUserView_attachphone_click,
    MadUserView_facebook_click, Masks_used, Messages_Text_sent, Navigation_chatSidebarOpen, Pics_Action,
    Ptt_Action, Snap_sent
}
