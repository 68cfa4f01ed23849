package ru.pelraro.instantmessanger;

/**
 * The app-wide notifier held in App.contactNotifier; callers only hold a reference to it.
 */
public class ContactNotifier {
}
