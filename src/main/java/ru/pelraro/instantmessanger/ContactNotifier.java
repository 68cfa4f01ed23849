package ru.pelraro.instantmessanger;

/**
 * The app-wide notifier held in App.appConfig; callers only hold a reference to it.
 */
public class ContactNotifier {
}
