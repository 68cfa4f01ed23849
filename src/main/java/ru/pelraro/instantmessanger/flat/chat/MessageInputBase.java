/*
 * Builds and drives a chat's message input row: a text field plus send, push-to-talk and action
 * buttons whose icons and click handlers are swapped as the text and the open panel (emoji, PTT or
 * image search) change. setHost must come before createView, which reads host at once; createView
 * inflates the layout, sets IME options and turns any shared text or mail in pendingArguments into
 * an immediate send or a saved draft. onResume loads the contact's draft and attaches the text
 * watcher, and onPause saves the draft and detaches it. Each panel or keyboard switch changes the
 * window's soft input mode and posts one of two delayed runnables that restore adjust-resize;
 * removeKeyboardCallbacks cancels both before every switch and in onDestroy. Subclasses supply
 * isPttAvailable and may override the text, touch and typing hooks.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrevia.mobile.controller.draft.DraftStore;
import com.cyrevia.mobile.controller.nis.ImageSearchController;
import com.cyrevia.mobile.controller.nis.ImageSearchControllerProvider;
import com.cyrevia.mobile.controller.nis.ImageSearchRequest;
import com.cyrevia.mobile.controller.nis.ImageSearchTask;
import com.cyrevia.mobile.controller.nis.query.PageSizes;
import com.cyrevia.mobile.controller.nis.query.SearchOptions;
import com.cyrevia.mobile.ui.animation.AnimationScaler;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatParams;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ColorResolver;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.ExternalContentUtils;
import ru.pelraro.util.TextFormatter;
import ru.pelraro.util.TextWatcherAdapter;
import ru.pelraro.util.concurrency.ThreadPool;

public abstract class MessageInputBase {
    /** The window keeps its layout while a panel takes the keyboard's place. */
    private static final int PANEL_INPUT_MODE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    /** The window resizes for the keyboard, which stays hidden until asked for. */
    private static final int ADJUST_RESIZE_INPUT_MODE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

    /**
     * Read only in createView: while true, the landscape case gets IME_ACTION_SEND alone instead
     * of the extra no-extract and no-fullscreen flags.
     */
    boolean imeFlagsApplied = false;
    protected ImageView actionButton;
    protected ImageView pttButton;
    protected ImageView sendButton;
    private View rootView;
    protected EditText inputField;
    /**
     * Consumed in createView: "external_text" and "external_mail" are removed once read, while
     * "chat_message" is read but left in place; when null, no send or draft comes from arguments.
     */
    Bundle pendingArguments;
    /**
     * Set to true whenever the text is blank and to false after any non-blank update, so the
     * search-button animation can start only on the first character typed into a blank field.
     */
    private boolean showSearchHint = true;
    /**
     * Most methods read host directly, so it must be set before createView and before any listener
     * fires.
     */
    protected ChatHost host;

    /**
     * Also called by textWatcher with a null view when Enter is set to send, so it must not rely
     * on its view argument.
     */
    protected final View.OnClickListener sendClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            sendMessage();
        }
    };
    /**
     * Opens the emoji panel; blocked input returns after popups are dismissed, so a tap still
     * closes them.
     */
    private final View.OnClickListener primaryClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (host != null) {
                host.getStateController().dismissPopups();
            }
            if (isInputBlocked()) {
                return;
            }
            removeKeyboardCallbacks();
            // Input mode is switched first and set back to adjust-resize by adjustResizeRunnable
            // 150 ms later, so the panel can open while the window layout changes; pending keyboard
            // runnables are cancelled first so an older one cannot undo this.
            host.getActivity().getWindow().setSoftInputMode(PANEL_INPUT_MODE);
            AndroidUtils.requestFocus(inputField);
            setInputState(true, ChatStateController.ChatAction.EMOJI);
            TaskExecutor.postDelayed(adjustResizeRunnable, 150L);
        }
    };
    /**
     * Leaves a panel for the keyboard through showKeyboard, which closes the panel after its
     * delay.
     */
    private final View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (host != null) {
                host.getStateController().dismissPopups();
            }
            if (isInputBlocked()) {
                return;
            }
            showKeyboard();
        }
    };
    /**
     * Attached once in createView and never removed, unlike textWatcher, so formatting keeps
     * running across pause and resume.
     */
    private final TextWatcher formattingWatcher = new TextWatcherAdapter() {
        public final void afterTextChanged(Editable editable) {
            TextFormatter.apply(MessageInputBase.this.inputField, editable);
        }
    };
    /**
     * Sends on Enter: onTextChanged records where a single newline was inserted, and
     * afterTextChanged deletes it and sends. For example, with "hi" and Enter pressed at the end,
     * start is 2 and count is 1, so newlinePos becomes 2, the range from 2 to 3 is deleted and
     * "hi" is sent.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        private int newlinePos = -1;

        public final void afterTextChanged(Editable editable) {
            // The preference is read on every edit, so changing it takes effect without
            // reattaching the watcher; when it is off, the newline stays and the buttons are
            // refreshed as usual.
            if ((this.newlinePos >= 0) && (App.getPrefs().getBoolean("preference_send_message_by_enter", AppPreferences.SEND_BY_ENTER_DEFAULT))) {
                editable.delete(this.newlinePos, 1 + this.newlinePos);
                this.newlinePos = -1;
                // A lone newline typed into a blank field is removed and nothing is sent; this
                // branch returns without calling onTextUpdated.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    sendClickListener.onClick(null);
                }
                return;
            }
            onTextUpdated();
        }

        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // newlinePos is reset first, so a position recorded by an earlier edit never survives into
        // a later one.
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (host != null) {
                this.newlinePos = -1;
                if (host.isTypingNotificationEnabled()) {
                    // Reports typing only while the trimmed text is non-empty, so clearing the
                    // field or leaving only spaces reports not typing.
                    App.getTypingNotifier().setTyping(host.getProfile(), !TextUtils.isEmpty(charSequence.toString().trim()));
                }
                // Fires when text is inserted at position 0 without replacing anything, which is
                // the first character in an empty field but also a paste at the start of existing
                // text.
                if (start == 0 && before == 0 && count > 0) {
                    onTypingStarted();
                }
                // Only one-character inserts count, so pasted text containing newlines keeps them
                // and is not sent.
                if ((count == 1) && (charSequence.charAt(start) == '\n')) {
                    this.newlinePos = start;
                }
            }
        }
    };
    /**
     * getActivity may return null once the chat is gone, and the mode change is then skipped.
     */
    private final Runnable adjustResizeRunnable = new Runnable() {
        public final void run() {
            ChatActivity activity = host.getActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(ADJUST_RESIZE_INPUT_MODE);
            }
        }
    };
    /**
     * Posted by showKeyboard: restores adjust-resize and then closes every panel through
     * setInputState with no action.
     */
    private final Runnable hideKeyboardRunnable = new Runnable() {
        public final void run() {
            ChatActivity activity = host.getActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(ADJUST_RESIZE_INPUT_MODE);
            }
            setInputState(false, ChatStateController.ChatAction.NONE);
        }
    };

    /**
     * Chooses the send-button icon by whether the trimmed text is blank; both branches use the
     * same tint. The PTT button shows only when the text is blank and the subclass allows PTT.
     */
    private void updateButtons() {
        boolean empty = TextUtils.isEmpty(getText().trim());
        int i = ColorResolver.resolveColor(sendButton.getContext(), 2130772220, 2131558562);
        if (empty) {
            sendButton.setImageResource(2130838068);
            sendButton.setColorFilter(i);
        } else {
            sendButton.setImageResource(2130837904);
            sendButton.setColorFilter(i);
        }
        pttButton.setVisibility(empty && isPttAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called before every mode switch and in onDestroy, so a delayed runnable from an earlier
     * switch cannot undo a newer one.
     */
    private void removeKeyboardCallbacks() {
        TaskExecutor.cancel(this.adjustResizeRunnable);
        TaskExecutor.cancel(this.hideKeyboardRunnable);
    }

    /**
     * Order matters: the views must exist before the watcher, IME options and argument handling
     * use them, and updateButtons needs both the text and the buttons in place.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(2130903155, container, false);
        // Sets the window to the adjust-resize input mode at creation, the same mode the delayed
        // runnables restore.
        adjustResizeRunnable.run();
        actionButton = ((ImageView) rootView.findViewById(2131689901));
        pttButton = ((ImageView) rootView.findViewById(2131689903));
        AndroidUtils.setVisible(pttButton, isPttAvailable());
        sendButton = ((ImageView) rootView.findViewById(2131689695));
        sendButton.setOnClickListener(sendClickListener);
        inputField = ((EditText) rootView.findViewById(2131689902));
        inputField.addTextChangedListener(formattingWatcher);
        // The watcher sees only later edits, so the formatter is run once on the text already in
        // the field.
        formattingWatcher.afterTextChanged(inputField.getText());
        // Returning false lets the EditText still handle the touch for focus and cursor placement;
        // on release, an open panel is swapped for the keyboard.
        inputField.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP) && (host != null)) {
                    if ((host.getStateController().isEmojiShown()) || (host.getStateController().isPttShown()) || (host.getStateController().isImageSearchShown())) {
                        showKeyboard();
                    }
                    onInputTouched();
                }
                return false;
            }
        });
        Resources resources = host.getActivity().getResources();
        int option = EditorInfo.IME_ACTION_SEND;
        // The extra IME flags are used only in landscape above low density, and only while
        // imeFlagsApplied is false; otherwise IME_ACTION_SEND alone is used.
        if ((AndroidUtils.isLandscape(resources)) && (resources.getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_LOW) && (!imeFlagsApplied)) {
            option = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND;
        }
        this.inputField.setImeOptions(option);
        // Captured once for both the "chat_message" draft and the hardware-keyboard check at the
        // end.
        IMContact contact = this.host.getContact();
        if (this.pendingArguments != null) {
            // When the intent counts as relaunched from history, shared text and mail are skipped
            // and only "chat_message" can become the draft.
            boolean taskOpenedInHistory = AndroidUtils.isLaunchedFromHistory(host.getActivity().getIntent());
            boolean textUpdated = false;
            if (!taskOpenedInHistory) {
                // Non-empty shared texts are joined with single spaces, so ["a", "", "b"] gives "a
                // b".
                StringBuilder stringBuilder = new StringBuilder();
                List<ExternalContentUtils.TextData> extraTextData = this.pendingArguments.getParcelableArrayList("external_text");
                if (extraTextData != null) {
                    for (ExternalContentUtils.TextData textData : extraTextData) {
                        String str = textData.getContent();
                        if (!TextUtils.isEmpty(str)) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(" ");
                            }
                            stringBuilder.append(str);
                        }
                    }
                    this.pendingArguments.remove("external_text");
                }
                ArrayList<ExternalContentUtils.MailData> extraMailData = this.pendingArguments.getParcelableArrayList("external_mail");
                if (extraMailData != null) {
                    StringBuilder builder = new StringBuilder();

                    // A single mail with exactly one of to, cc or bcc set gives that bare value;
                    // for example, to ["x", "y"] alone gives "x y". Any other case puts each
                    // non-empty field on its own line through a formatted string resource.
                    boolean singleMessage = extraMailData.size() == 1;

                    for (ExternalContentUtils.MailData mailData : extraMailData) {
                        List<String> to = ((ExternalContentUtils.MailContent) mailData.getContent()).to;
                        StringBuilder sb = new StringBuilder();
                        boolean emptyTo;
                        // Recipients in the to list are joined with spaces before the emptiness
                        // check, so an empty list counts as no to field.
                        String str = CollectionUtils.from(to).toString(" ");
                        String cc = ((ExternalContentUtils.MailContent) mailData.getContent()).cc;
                        String bcc = ((ExternalContentUtils.MailContent) mailData.getContent()).bcc;
                        emptyTo = TextUtils.isEmpty(str);
                        boolean emptyCc = TextUtils.isEmpty(cc);
                        boolean emptyBcc = TextUtils.isEmpty(bcc);
                        // If this is single message print on one line
                        if (singleMessage && ((!emptyTo && emptyCc && emptyBcc) ||
                                    (emptyTo && !emptyCc && emptyBcc) ||
                                    (emptyTo && emptyCc && !emptyBcc))) {
                            if (!emptyTo) {
                                sb.append(str);
                            } else if (!emptyCc) {
                                sb.append(cc);
                            } else {
                                sb.append(bcc);
                            }
                        } else {
                            Context context = host.getActivity();
                            if (!emptyTo) {
                                // appendNewline adds a line break only before the second and later
                                // fields of this message.
                                appendNewline(sb);
                                sb.append(context.getString(2131231323, new Object[]{str}));
                            }
                            if (!emptyCc) {
                                appendNewline(sb);
                                sb.append(context.getString(2131231324, new Object[]{cc}));
                            }
                            if (!emptyBcc) {
                                appendNewline(sb);
                                sb.append(context.getString(2131231325, new Object[]{bcc}));
                            }
                        }

                        if (!TextUtils.isEmpty(sb)) {
                            builder.append(sb);
                        }
                    }

                    if (!TextUtils.isEmpty(builder)) {
                        stringBuilder.append(builder);
                    }

                    this.pendingArguments.remove("external_mail");
                }
                // Text alone is sent to the chat at once; if any mail data was present, the
                // combined text is saved as a draft instead. Either way textUpdated stops
                // "chat_message" from overwriting it.
                IMContact chatContact = this.host.getContact();
                if ((stringBuilder.length() > 0) && (chatContact != null)) {
                    if ((extraTextData != null) && (extraMailData == null)) {
                        ContactPermissions.sendTextToContact(chatContact, stringBuilder.toString(), this.host);
                    } else {
                        DraftStore.save(chatContact, stringBuilder.toString());
                    }
                    textUpdated = true;
                }
            }
            // Fallback when nothing was sent or saved above, including relaunch from history: a
            // non-empty "chat_message" becomes the contact's draft.
            if (!textUpdated) {
                String str = this.pendingArguments.getString("chat_message");
                if ((contact != null) && (!TextUtils.isEmpty(str))) {
                    DraftStore.save(contact, str);
                }
            }
        }
        // Run before onResume loads the draft, so onResume refreshes the buttons again.
        updateButtons();
        // With a hardware keyboard present (HARDKEYBOARDHIDDEN_NO) the keyboard is requested at
        // once; passing null changes no text.
        if ((contact != null) && (!contact.isReadOnly()) && (resources.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)) {
            setInputText(null);
        }
        return rootView;
    }

    /**
     * Adds a line break only when the builder already has text, so the first line has no leading
     * break.
     */
    private static void appendNewline(StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append('\n');
        }
    }

    public final void setHost(ChatHost host) {
        this.host = host;
    }

    /**
     * Forwards the panel state to the state controller; does nothing while host is null.
     */
    protected final void setInputState(boolean isInputShow, int chatAction) {
        if (host != null) {
            host.getStateController().setPanelState(isInputShow, chatAction);
        }
    }

    /**
     * Runs after every edit that is not an Enter send; it refreshes both the send and the action
     * button.
     */
    protected void onTextUpdated() {
        updateButtons();
        updateActionButton();
    }

    protected abstract boolean isPttAvailable();

    /**
     * Cancels pending keyboard runnables first, then keeps the layout fixed while the keyboard is
     * forced up.
     */
    public final void showKeyboard() {
        removeKeyboardCallbacks();
        host.getActivity().getWindow().setSoftInputMode(PANEL_INPUT_MODE);
        AndroidUtils.forceShowKeyboard(inputField);
        // hideKeyboardRunnable restores the adjust-resize input mode and then closes the emoji,
        // PTT or image-search panel, so the keyboard takes its place without both showing at once.
        TaskExecutor.postDelayed(hideKeyboardRunnable, 150L);
    }

    /**
     * Sets the action button's icon and handler from the text and the panels. With blank text,
     * emoji shown alone offers the keyboard; otherwise it offers emoji. With text, image search
     * shown offers emoji, emoji shown offers the keyboard, and otherwise it offers image search
     * for the current text.
     */
    public void updateActionButton() {
        if ((host == null) || (host.getStateController() == null)) {
            return;
        }
        // Captured for the search listener; since every edit calls this method again, the listener
        // always holds the latest text.
        final String query = getText().trim();
        int resource;
        if (TextUtils.isEmpty(query)) {
            // The blank branch returns early after resetting the scale, leaving showSearchHint
            // true for the next character typed.
            showSearchHint = true;
            actionButton.clearAnimation();
            actionButton.setScaleX(1.0f);
            actionButton.setScaleY(1.0f);
            if ((host.getStateController().isEmojiShown()) && (!host.getStateController().isPttShown()) && (!host.getStateController().isImageSearchShown())) {
                actionButton.setOnClickListener(secondaryClickListener);
                resource = 2130837872;
            } else {
                actionButton.setOnClickListener(primaryClickListener);
                resource = 2130838064;
            }
            actionButton.setImageResource(resource);
            return;
        } else {
            if (host.getStateController().isImageSearchShown()) {
                actionButton.setOnClickListener(primaryClickListener);
                resource = 2130838064;
            } else if (host.getStateController().isEmojiShown()) {
                actionButton.setOnClickListener(secondaryClickListener);
                resource = 2130837872;
            } else {
                // A new listener is built on each update in this branch, so the query it searches
                // is the one captured at this update.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (isInputBlocked()) {
                            return;
                        }
                        if (host != null) {
                            host.getStateController().dismissPopups();
                            // Starts a search: the request is validated, any running search future
                            // is cancelled so only one runs, listeners are told of the start and
                            // the task goes to the network threads. A rejected request is reported
                            // and turned into an error notification.
                            ImageSearchController searchController = ImageSearchControllerProvider.get(getView().getContext());
                            try {
                                SearchOptions options = new SearchOptions();
                                options.fromInput = true;
                                String trimmedQuery = query.trim();
                                if (trimmedQuery.isEmpty()) {
                                    throw new IllegalArgumentException("query cannot be empty");
                                }
                                if (options.startingPage < 0) {
                                    throw new IllegalArgumentException("startingPage cannot be less than zero");
                                }
                                if (options.startingPage > 0) {
                                    if (options.pageSize == null) {
                                        throw new IllegalArgumentException("startingPage is senseless without pageSize");
                                    }
                                    // Caps the result offset at 400; for example, if count
                                    // returned 50, a startingPage of 9 gives 450 and is rejected
                                    // with a limit of ">8".
                                    if (options.startingPage * PageSizes.count(options.pageSize) > 400) {
                                        throw new IllegalArgumentException("startingPage is too large (>"
                                                + (400 / PageSizes.count(options.pageSize)) + ")");
                                    }
                                }
                                ImageSearchRequest request = new ImageSearchRequest(options, trimmedQuery);
                                if (searchController.searchFuture != null) {
                                    searchController.searchFuture.cancel(true);
                                    searchController.searchFuture = null;
                                }
                                searchController.listeners.getDispatcher().onStart();
                                searchController.searchFuture = ThreadPool.getInstance().getNetworkThreads()
                                        .submit(new ImageSearchTask(searchController, request));
                            } catch (IllegalArgumentException exception) {
                                DebugUtils.reportException(exception);
                                searchController.notifyError();
                            }
                        }
                        // Recorded on every tap, which permanently stops the hint animation below.
                        App.getPrefs().edit().putBoolean("native_image_search_clicked", true).apply();
                        removeKeyboardCallbacks();
                        // Opens the image-search panel with the same mode switch and delayed
                        // restore as the emoji listener.
                        host.getActivity().getWindow().setSoftInputMode(PANEL_INPUT_MODE);
                        AndroidUtils.requestFocus(inputField);
                        setInputState(true, ChatStateController.ChatAction.IMAGE_SEARCH);
                        TaskExecutor.postDelayed(adjustResizeRunnable, 150L);
                        new EventBuilder(StatEvent.Pics_Action).param(StatParams.Pics.Type, StatValue.Pics.PicsTap).send();
                    }
                });
                // Animate the search button on the first typed character until image search has been used
                resource = 2130838082;
                // For example, typing "a" into a blank field animates if search was never tapped;
                // deleting "ab" back to "a" does not, because showSearchHint is already false.
                if (!App.getPrefs().getBoolean("native_image_search_clicked", false) &&
                    (getText().trim().length() == 1) &&
                    (showSearchHint)) {
                    final AnimationScaler animationScaler = new AnimationScaler(300.0f, 0.0f, 1.0f);
                    // The single-value animator serves only as a 300 ms clock; the scale is taken
                    // from its animated fraction, not from its value.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{
                            0
                    });
                    valueAnimator.setDuration(300L);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public final void onAnimationUpdate(ValueAnimator animator) {
                            float scale = animationScaler.getValue(300.0F * animator.getAnimatedFraction());
                            actionButton.setScaleX(scale);
                            actionButton.setScaleY(scale);
                        }
                    });
                    valueAnimator.start();
                }
            }
        }
        // Reached only with non-blank text, so clearing showSearchHint here keeps later characters
        // from animating again.
        actionButton.setImageResource(resource);
        showSearchHint = false;
    }

    /**
     * When the PTT panel is shown alone, the button returns to the keyboard; otherwise it opens
     * the PTT panel and logs the tap. Both listeners are rebuilt on each call.
     */
    public void updatePttButton() {
        if ((host == null) || (host.getStateController() == null)) {
            return;
        }
        int resource;
        if ((host.getStateController().isPttShown()) && (!host.getStateController().isEmojiShown()) && (!host.getStateController().isImageSearchShown())) {
            pttButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (isInputBlocked()) {
                        return;
                    }
                    showKeyboard();
                }
            });
            resource = 2130837872;
        } else {
            pttButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (isInputBlocked()) {
                        return;
                    }
                    new EventBuilder(StatEvent.Ptt_Action).param(StatParams.Ptt.Type, StatValue.Ptt.PttClick).send();
                    removeKeyboardCallbacks();
                    host.getActivity().getWindow().setSoftInputMode(PANEL_INPUT_MODE);
                    AndroidUtils.requestFocus(inputField);
                    setInputState(true, ChatStateController.ChatAction.PTT);
                    TaskExecutor.postDelayed(adjustResizeRunnable, 150L);
                }
            });
            resource = 2130837876;
        }
        pttButton.setImageResource(resource);
    }

    /**
     * Blocked when the chat has no contact or the contact permission check fails; host must
     * already be set.
     */
    protected boolean isInputBlocked() {
        IMContact contact = this.host.getContact();
        return !(contact != null) || !(ContactPermissions.checkContactAllowed(contact, host.getActivity()));
    }

    public final EditText getInputField() {
        return inputField;
    }

    /**
     * Does nothing before createView has made the field.
     */
    public final void clearText() {
        if (inputField == null) {
            return;
        }
        inputField.setText("");
        updateButtons();
    }

    public final void sendBackspace() {
        // A backspace key-down, so deletion goes through the field's normal key handling.
        inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Blank or whitespace-only text opens the attach menu instead: attachments are prepared, every
     * panel is closed and the keyboard is hidden first. Otherwise the untrimmed text is sent, so "
     * hi " is sent as-is and counted as 5 characters.
     */
    protected void sendMessage() {
        if (isInputBlocked()) {
            return;
        }
        String inputText = getText();
        if (TextUtils.isEmpty(inputText.trim())) {
            this.host.prepareAttachments();
            this.host.getStateController().closeAll();
            setKeyboardVisible(false);
            host.showAttachMenu();
        } else {
            if (!sendText(inputText)) {
                // On failure the text stays in the field, since sendText clears it only on
                // success.
                Toast.makeText(host.getActivity(), 2131230877, Toast.LENGTH_SHORT).show();
            } else {
                host.resetInputState();
                Statistics.Messages.onTextSent(inputText.length());
                IMContact chatContact = host.getContact();
                if ((chatContact != null) && (chatContact.isLiveChat())) {
                    new EventBuilder(StatEvent.Livechats_Chat_Message_send).send();
                }
            }
        }
    }

    /**
     * Empty hook, called on each touch release in the field after any panel is swapped for the
     * keyboard.
     */
    protected void onInputTouched() {
    }

    /**
     * Empty hook, called from textWatcher when text is inserted at position 0.
     */
    protected void onTypingStarted() {
    }

    /**
     * Acts only while the image-search panel is shown: it empties the field and the saved draft,
     * then closes the panels.
     */
    public final void cancelEditing() {
        if (host.getStateController().isImageSearchShown()) {
            host.resetInputState();
            this.inputField.setText("");
            DraftStore.save(host.getContact(), "");
            updateButtons();
            setInputState(false, ChatStateController.ChatAction.NONE);
        }
    }

    /**
     * Showing requests focus first so the keyboard attaches to the input field.
     */
    public final void setKeyboardVisible(boolean isVisible) {
        if (isVisible) {
            AndroidUtils.requestFocus(inputField);
            AndroidUtils.showKeyboard(inputField);
        } else {
            AndroidUtils.hideSoftInput(inputField);
        }
    }

    /**
     * Returns an empty string before createView, so callers can trim the result without checking
     * for null.
     */
    public final String getText() {
        if (inputField == null) {
            return "";
        } else {
            return inputField.getText().toString();
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Fails when the chat has no contact or the send is refused; the field is cleared only after a
     * successful send.
     */
    protected boolean sendText(String text) {
        IMContact chatContact = this.host.getContact();
        if ((chatContact != null) && (ContactPermissions.sendTextToContact(chatContact, text, host))) {
            clearText();
            return true;
        }
        return false;
    }

    /**
     * Read-only contacts return before any text or keyboard change. Null or empty text leaves the
     * field untouched and only shows the keyboard; other text replaces the field with the cursor
     * placed at its end.
     */
    public final void setInputText(String text) {
        IMContact chatContact = this.host.getContact();
        if ((chatContact != null) && (chatContact.isReadOnly())) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                this.inputField.setText(text);
                this.inputField.setSelection(text.length());
            } catch (ArrayIndexOutOfBoundsException exception) {
                DebugUtils.reportException(new IllegalStateException("Can't set text:" + text, exception));
            }
        }
        ChatStateController stateController = null;
        if (host != null) {
            stateController = this.host.getStateController();
        }
        // With no panel open the keyboard is simply shown; with one open, showKeyboard is used so
        // the panel closes once the keyboard appears.
        if ((stateController == null) || ((!stateController.isEmojiShown()) && (!stateController.isPttShown()) && (!stateController.isImageSearchShown()))) {
            setKeyboardVisible(true);
        } else {
            showKeyboard();
        }
    }

    public final void onDestroy() {
        removeKeyboardCallbacks();
        // Restores the adjust-resize input mode at once, since the cancelled runnables would
        // otherwise have done it.
        adjustResizeRunnable.run();
        // Hides the keyboard after the mode is restored, as the chat goes away.
        setKeyboardVisible(false);
    }

    /**
     * Saves the current text as the contact's draft, even when empty, and then detaches
     * textWatcher.
     */
    public void onPause() {
        if (this.inputField == null) {
            return;
        }
        IMContact chatContact = host.getContact();
        if (chatContact != null) {
            DraftStore.save(chatContact, getText());
        }
        inputField.removeTextChangedListener(textWatcher);
    }

    public void onResume() {
        if (inputField == null) {
            return;
        }
        IMContact chatContact = host.getContact();
        if (chatContact != null) {
            // The draft is loaded before textWatcher is reattached, so loading it neither sends
            // typing notifications nor triggers Enter-to-send; setSelection needs getDraft to
            // return a non-null string.
            String store = chatContact.getDraft();
            inputField.setText(store);
            inputField.setSelection(store.length());
        }
        // Attached here and removed in onPause, so each resume adds it once.
        inputField.addTextChangedListener(textWatcher);
        updateButtons();
        updateActionButton();
    }
}
