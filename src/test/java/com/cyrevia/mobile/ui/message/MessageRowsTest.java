/*
 * Checks how the chat screen lays out four group-chat messages: two from one sender, one from a
 * second sender, and one with no sender. The messages are stored on the database thread before the
 * chat opens. The test then waits for four rows and compares the views each MessageView exposes
 * (date, name, avatar, content, time) and their pixel edges. The first row of a sender's run
 * carries a date, name and avatar. A follow-on row drops them and is indented instead, and the
 * sender-less row is laid out as the user's own.
 */
package com.cyrevia.mobile.ui.message;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatTestSupport;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.concurrency.ThreadPool;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The chat lays out incoming and outgoing rows, grouped by sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MessageRowsTest {
    /**
     * A new server per test instance; the test starts it and tearDown stops it.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a text message in the given chat with both timestamps at 0. The boolean argument is
     * true exactly when a sender is given, so a null sender yields the message the test reads as
     * the user's own row.
     */
    private static IMMessage from(IMContact chat, String sender, String text) {
        IMMessage message = new IMMessage(chat, MessageType.TEXT, sender != null, text, 0, 0);
        message.setSender(sender);
        return message;
    }

    @Test
    public void groupChatRowsShowDateNameAvatarContentAndTimeBySender() throws Exception {
        server.start();
        ICQProfile profile = ChatTestSupport.signIn(server, "alice");
        profile.updateState(true, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IMContact chat = profile.findOrCreateContact("friends@chat.agent", "Friends", true);
        final List<IMMessage> messages = new ArrayList<>();
        messages.add(from(chat, "carol", "hi all"));
        messages.add(from(chat, "carol", "anyone here?"));
        messages.add(from(chat, "dave", "me"));
        messages.add(from(chat, null, "hello"));
        // Adding on the database tasks thread and blocking on get() means all four messages are
        // stored before showChat reads the chat, so the list never starts from a partial history.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(new Runnable() {
            @Override
            public void run() {
                for (IMMessage message : messages) {
                    AppComponents.messageController.addMessage(message);
                }
            }
        }).get();
        AppComponents.chatController.showChat(activity, chat, null);
        // Runs the chat fragment transaction now, so the list view can be found by id straight
        // after.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = activity.findViewById(R.id.chat_messages);
        // Rows are bound asynchronously, so this polls while pumping the main looper. It tries up
        // to 100 times with 20 ms sleeps, about two seconds in all, and stops as soon as four
        // children exist.
        for (int i = 0; i < 100 && list.getChildCount() < 4; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        MessageView<?, ?> first = (MessageView<?, ?>) list.getChildAt(0);
        MessageView<?, ?> second = (MessageView<?, ?>) list.getChildAt(1);
        MessageView<?, ?> other = (MessageView<?, ?>) list.getChildAt(2);
        MessageView<?, ?> mine = (MessageView<?, ?>) list.getChildAt(3);

        assertNotNull(first.getDateView());
        assertEquals("carol", ((TextView) first.getNameView()).getText().toString());
        View avatar = first.getAvatarView();
        // First row of a run: the avatar starts where the name ends, the content starts at the
        // avatar's right edge, and the time follows the content.
        assertEquals(first.getNameView().getBottom(), avatar.getTop());
        assertEquals(avatar.getRight(), first.getContentView().getLeft());
        assertEquals(first.getContentView().getRight(), first.getTimeView().getLeft());

        // A follow-on row from the same sender has no date, name or avatar view. Its content sits
        // 44 dp from the left where the avatar would be, and a 2 dp top padding keeps it close to
        // the row above.
        assertNull(second.getDateView());
        assertNull(second.getNameView());
        assertNull(second.getAvatarView());
        assertEquals(AndroidUtils.dpToPx(44), second.getContentView().getLeft());
        assertEquals(AndroidUtils.dpToPx(2), second.getPaddingTop());
        assertEquals("dave", ((TextView) other.getNameView()).getText().toString());

        // The own row has no name or avatar and takes the larger 8 dp top padding of a new group.
        // Its content ends at the right padding edge, and the time sits to the left of the
        // content.
        assertNull(mine.getNameView());
        assertNull(mine.getAvatarView());
        assertEquals(AndroidUtils.dpToPx(8), mine.getPaddingTop());
        assertEquals(mine.getWidth() - mine.getPaddingRight(), mine.getContentView().getRight());
        assertEquals(mine.getContentView().getLeft(), mine.getTimeView().getRight());
        assertEquals("hello", ((TextView) mine.getContentView()).getText().toString());
    }
}
