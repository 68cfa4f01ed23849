/*
 * Persists contacts and runs database work on the shared database tasks thread. Callers on any
 * thread add contacts to a save queue or session tasks to a task queue, then hand the one shared
 * transaction task to that thread. Each run of that task commits every queued contact once and
 * then runs the queued tasks with the same session. Separate methods load a profile's stored
 * contacts and move contacts between profiles, and deletion goes through the task queue. Small
 * string helpers strip or detect the domain part of contact ids and group digit-only ids for
 * display.
 */
package ru.pelraro.instantmessanger.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import ru.pelraro.dao.ChatInfo;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.dao.IcqContactDataDao;
import ru.pelraro.instantmessanger.dao.DatabaseTask;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.collections.Mapper;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.ThreadPool;

public final class ContactStorage {
    /**
     * Both queues are concurrent, so producers on any thread can add while the database thread
     * drains them.
     */
    private static final Queue<IMContact> contactQueue = new ConcurrentLinkedQueue<IMContact>();
    private static final Queue<SessionTask> taskQueue = new ConcurrentLinkedQueue<SessionTask>();

    /**
     * One instance is reused for every submission. A run that finds both queues already drained by
     * an earlier run does nothing.
     */
    private static final DaoTask transactionTask = new DaoTask() {
        @Override
        public void runInSession(DaoSession session) {
            // Looping again picks up contacts queued while the previous batch was being committed.
            while (!contactQueue.isEmpty()) {
                // Identity map drops duplicate entries of the same contact instance
                final IdentityHashMap<IMContact, Object> contacts = new IdentityHashMap<IMContact, Object>();

                // Drains until poll returns null, which happens only when the queue is empty.
                while (true) {
                    final IMContact contact = contactQueue.poll();
                    if (contact == null) {
                        break;
                    }
                    contacts.put(contact, null);
                }

                // Commits happen after the drain, so a contact instance saved several times before
                // this run is written once.
                for (final IMContact contact : contacts.keySet()) {
                    contact.commit(session);
                }
            }
            // Tasks run only after the pending contacts are committed, so a task sees rows saved
            // earlier in the same run.
            runQueuedTasks(session);
        }

        @Override
        public String toString() {
            return "IMContact.transactionTask, commitQueue = " + contactQueue.size();
        }
    };

    private static void runQueuedTasks(final DaoSession session) {
        while (!taskQueue.isEmpty()) {
            // Takes a snapshot, then calls removeAll. Tasks added after the copy stay queued and
            // are handled by the next pass of the while loop.
            final ArrayList<SessionTask> tasks = new ArrayList<SessionTask>(taskQueue);
            taskQueue.removeAll(tasks);

            for (final SessionTask task : tasks) {
                task.call(session);
            }
        }
    }

    /**
     * Reassigns each contact of from whose contactId is not already stored under to, and writes
     * them in one transaction. For example, if from holds A and B and to holds B, only A moves,
     * and from keeps its B row.
     */
    public static void moveContactsToProfile(DaoSession session, ICQProfile from, ICQProfile to) {
        final List<IcqContactData> fromList = session.icqContactDataDao.queryBuilder()
                .where(IcqContactDataDao.Properties.ProfileId.eq(from.profileData.profileId))
                .build()
                .list();

        final HashSet<String> toIds = new HashSet<String>(CollectionUtils.from(session.icqContactDataDao.queryBuilder()
                .where(IcqContactDataDao.Properties.ProfileId.eq(to.profileData.profileId))
                .build()
                .list()).map(new Mapper<IcqContactData, String>() {
            @Override
            public String invoke(IcqContactData data) {
                return data.contactId;
            }
        }).toList());


        final List<IcqContactData> moveList = new ArrayList<IcqContactData>(fromList.size());
        for (final IcqContactData data : fromList) {
            if (!toIds.contains(data.contactId)) {
                data.profileId = to.profileData.profileId;
                moveList.add(data);
            }
        }

        session.icqContactDataDao.updateInTx(moveList);
    }

    /**
     * The profile's stored contacts with their names and flags, a group chat with its chat info.
     */
    public static List<ICQContact> loadContacts(DaoSession session, ICQProfile profile) {
        final List<ICQContact> contacts = new ArrayList<ICQContact>();
        for (final IcqContactData data : session.icqContactDataDao.queryBuilder()
                .where(IcqContactDataDao.Properties.ProfileId.eq(profile.profileData.profileId))
                .build()
                .list()) {
            ICQContact contact = new ICQContact(profile, data);
            // Ids ending in @chat.agent become ChatMemberSource, whose ChatInfo is loaded by the
            // same row id. When no ChatInfo is stored, a new ChatInfo(null, false) is used
            // instead.
            if (data.contactId.endsWith("@chat.agent")) {
                final ChatInfo chatInfo = session.chatInfoDao.load(data.id);
                contact = new ChatMemberSource(profile, data, chatInfo != null ? chatInfo : new ChatInfo(null, false));
            }
            // Name and flags are set after the class is chosen, so both kinds of contact receive
            // them.
            contact.name = data.name;
            contact.flags = data.flags;
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Deletion is queued as a session task, so it runs after the contact commits of the same
     * transaction run.
     */
    public static void deleteContact(final ICQContact contact) {
        taskQueue.add(new SessionTask() {
            @Override
            public void call(DaoSession session) {
                // A conference also owns a ChatInfo row, which is removed before the contact data.
                // A detached ChatInfo has no stored row, so only the contact data is deleted.
                if (contact.isConference()) {
                    final ChatInfo chatInfo = ((ChatMemberSource) contact).chatInfo;
                    if (chatInfo.dao != null) {
                        chatInfo.dao.delete(chatInfo);
                    }
                }

                contact.getData().delete();
                // Listeners are notified only after the row has been deleted.
                contact.changeNotifier.notifyChanged();
            }
        });

        ThreadPool.getInstance().getDatabaseTasksThread().execute(transactionTask);
    }

    public static void submitTask(SessionTask task) {
        taskQueue.add(task);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(transactionTask);
    }

    public static void saveContact(IMContact contact) {

        if (contact.getContactId().endsWith("@chat.agent")) {
            if (!contact.isConference()) {
                DebugUtils.logException(new IllegalStateException("try to save conference as non conference"));
                return;
            }
        }

        contactQueue.add(contact);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(transactionTask);
    }

    /**
     * Empties only the save queue; queued session tasks still run.
     */
    public static void clear() {
        contactQueue.clear();
    }

    public static String stripDomain(String contactId) {
        final int domainStart = contactId.indexOf('@');
        if (domainStart > 0)
            return contactId.substring(0, domainStart);
        return contactId;

    }

    public static boolean hasDomain(String contactId) {
        // Uses the same index > 0 rule as stripDomain, so a leading '@' does not count as a
        // domain.
        return contactId.indexOf('@') > 0;
    }

    public static String formatPhoneNumber(String contactId) {
        // Only non-empty, digit-only ids are grouped; null, empty and all other strings are
        // returned unchanged.
        if (!TextUtils.isEmpty(contactId) && contactId.matches("[0-9]+")) {
            final int l = contactId.length();
            final StringBuilder sb = new StringBuilder(contactId);
            // Split the digits into space-separated groups
            switch (l) {
                // For example, "12345" gives "12 345", 6 digits give "123 456", and "1234567"
                // gives "123 45 67" because the second insert index counts the first space. 8
                // digits give "123 456 78", 9 digits give "123 456 789", and other lengths get no
                // spaces.
                case 5:
                    sb.insert(2, ' ');
                    break;
                case 6:
                    sb.insert(3, ' ');
                    break;
                case 7:
                    sb.insert(3, ' ').insert(6, ' ');
                    break;
                case 8:
                case 9:
                    sb.insert(3, ' ').insert(7, ' ');
                    break;
            }

            return sb.toString();
        }
        return contactId;
    }

    public static String nullToEmpty(String in) {
        if (in != null) {
            return in;
        }
        return "";
    }

    /**
     * Work that needs a DaoSession. It is queued through submitTask or deleteContact and called on
     * the database thread.
     */
    public interface SessionTask {
        void call(DaoSession session);
    }

    /**
     * Tasks of this type run on the shared database tasks thread, the same executor the static
     * methods submit to.
     */
    public static abstract class DaoTask extends DatabaseTask {
        @Override
        public ExecutorService getExecutor() {
            return ThreadPool.getInstance().getDatabaseTasksThread();
        }
    }
}
