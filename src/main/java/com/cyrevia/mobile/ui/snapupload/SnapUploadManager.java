/*
 * Turns a media file into chat messages for a list of recipients and, optionally, a snap, then
 * drives one shared upload task per file through the Uploader. upload first builds a preview
 * bitmap. uploadInternal then stores a MediaUploadInfo record and creates one MediaMessage per
 * contact. startUpload attaches listeners to the task and picks the UploadSource. Per-message and
 * per-snap listeners are cached so each lookup returns the same instance, and uploadTasks maps
 * every listener to its task so cancelUpload can detach it. restoreUploads rebuilds tasks from the
 * stored upload records.
 */
package com.cyrevia.mobile.ui.snapupload;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.fileslib.upload.dto.UploadResponse;
import com.cyrevia.mobile.controller.ProfileController;
import com.cyrevia.mobile.controller.events.EventController;
import com.cyrevia.mobile.controller.events.items.SnapAbortedEvent;
import com.cyrevia.mobile.controller.message.MessageController;
import com.cyrevia.mobile.controller.message.MessageSender;
import com.cyrevia.mobile.controller.message.UploadController;
import com.cyrevia.mobile.controller.snap.Snap;
import com.cyrevia.mobile.controller.snap.SnapController;
import com.cyrevia.mobile.controller.snap.SnapEntry;
import com.cyrevia.mobile.controller.snap.SnapFileItem;
import com.cyrevia.mobile.controller.thumbnail.ThumbnailCache;
import com.cyrevia.mobile.media.MediaSource;
import com.cyrevia.mobile.photoeditor.PreviewGenerator;
import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.dao.MediaUploadInfo;
import ru.pelraro.dao.MediaUploadInfoDao;
import ru.pelraro.dao.SnapUploadData;
import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.LinkUtils;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.mime.MimeTypes;

public class SnapUploadManager {

 /**
  * Guava LoadingCache that builds a MessageUploadListener the first time a message is looked up
  * and returns that same instance afterwards. It has no size limit or expiry, so entries leave
  * only through invalidate in MessageUploadListener.onFinished. Keys match by MediaMessage
  * equals/hashCode.
  */
 public final LoadingCache<MediaMessage, Uploader.Listener> messageUploadCache = CacheBuilder.newBuilder().build(new CacheLoader() {
  @Override
  public final Object load(Object obj) {
   return new MessageUploadListener((MediaMessage) obj);
  }
 });
 /**
  * Same lookup-or-create pattern for snaps: the first getUnchecked for a SnapUploadData builds its
  * SnapUploadListener, and later calls return that instance.
  */
 public final LoadingCache<SnapUploadData, Uploader.Listener> snapUploadCache = CacheBuilder.newBuilder().build(new CacheLoader() {
  @Override
  public final Object load(Object obj) {
   return new SnapUploadListener((SnapUploadData) obj);
  }
 });
 /**
  * Listener-to-task map filled by startMessageUpload and startUpload and read by cancelUpload to
  * find the task a listener is attached to. A concurrent map allows puts and gets from different
  * threads without extra locking.
  */
 public final Map<Uploader.Listener, Uploader.Task> uploadTasks = new ConcurrentHashMap<>();
 public final ListenerSupport<MessageEventListener> uploadEvents = new SimpleListenerSupport<>(MessageEventListener.class);
 /**
  * Private; outside code reaches it only through subscribe.
  */
 private final ListenerSupport<SnapEventListener> snapEvents = new SimpleListenerSupport<>(SnapEventListener.class);
 public SnapController snapController;
 Uploader uploader;
 MessageController messageController;
 MessageSender messageSender;
 EventController eventController;
 MessageStorage messageStorage;
 ThumbnailCache thumbnailCache;
 ProfileController profileController;
 PreviewGenerator previewGenerator;
 UploadController uploadController;

 /**
  * Records the task for the listener before adding the listener to the task, so by the time the
  * listener is attached, cancelUpload can already resolve its task.
  */
 public final void startMessageUpload(Uploader.Task task, MediaMessage mediaMessage) {
  Uploader.Listener listener = this.messageUploadCache.getUnchecked(mediaMessage);
  this.uploadTasks.put(listener, task);
  task.addListener(listener);
 }

 /**
  * The rest of the upload runs inside the preview callback. preparePreview invokes it exactly once
  * from a finally block, so the upload goes on with a null bitmap when no preview is made or
  * preview creation fails.
  */
 public final void upload(final SnapUploadData snapUploadData, final List<IMContact> list, final MessageType messageType, final MediaSource source) {
  Logger.trace("upload");
  if (source.path == null) {
   throw new RuntimeException("path == null");
  }
  preparePreview(messageType, source, new PreviewCallback() {
   @Override
   public final void onPreviewReady(Bitmap bitmap) {
    uploadInternal(snapUploadData, list, messageType, source, bitmap);
   }
  });
 }

 /**
  * A snap with a null id is saved first, and the id read afterwards is stored in
  * uploadInfo.fileSize. restoreUploads compares that field against snap ids to pair the record
  * with its snap again. For example, snap id 42 leads to fileSize 42, and on restore the snap with
  * id 42 is matched.
  */
 void uploadInternal(SnapUploadData snapUploadData, List<IMContact> list, MessageType messageType, MediaSource source, Bitmap bitmap) {
  Logger.trace("uploadInternal");
  MediaUploadInfo uploadInfo = source.toUploadInfo();
  if (snapUploadData != null) {
   if (snapUploadData.id == null) {
    this.snapController.saveUploadData(snapUploadData);
   }
   uploadInfo.fileSize = snapUploadData.id;
  }
  // Package-private entry point, so the path check is repeated here for callers that skip upload.
  if (source.path == null) {
   return;
  }
  // The record is inserted before the messages are built because each message copies uploadInfo.id
  // into meta.uploadId.
  DaoSessionProvider.Holder.get().mediaUploadInfoDao.insert(uploadInfo);
  File file = new File(source.path);
  // One message per recipient, all sharing the same file and upload record. An empty recipient
  // list yields no messages, and startUpload then continues only if a snap is present.
  List messages = new ArrayList<>(list.size());
  for (IMContact recipient : list) {
   MediaMessage message = (MediaMessage) messageType.buildMessage(recipient, file.getName(), App.getInstance().getServerTime(), PopupRequests.nextUniqueId());
   // Status starts at 1. MessageUploadListener later sets 2 in onUploaded and 3 in onFailed.
   message.setStatus(1);
   message.setFileId(source.path);
   message.uploadInfo = uploadInfo;
   message.setMimeType(MimeTypes.getMimeTypeFromFileName(source.path));
   // Width and height come from the preview; with a null bitmap these meta fields are left
   // untouched.
   if (bitmap != null) {
    message.meta.width = bitmap.getWidth();
    message.meta.height = bitmap.getHeight();
   }
   message.meta.uploadId = uploadInfo.id;
   message.meta.duration = uploadInfo.duration;
   this.messageController.addMessage(message);
   messages.add(message);
  }
  startUpload(snapUploadData, messages, uploadInfo);
 }

 /**
  * Builds a single task for all messages and the optional snap. The batch listener is passed to
  * createTask, then each message listener is attached, then the snap listener. It needs at least
  * one message or a snap; otherwise it reports and returns without creating a task.
  */
 private void startUpload(SnapUploadData snapUploadData, List<MediaMessage> list, MediaUploadInfo mediaUploadInfo) {
  Logger.trace("startUpload");
  if (list.isEmpty() && snapUploadData == null) {
   DebugUtils.report(new IllegalArgumentException("Messages is empty and snap is null"));
   return;
  }
  BatchUploadListener batchListener = new BatchUploadListener(snapUploadData, list);
  Uploader.Task task = this.uploader.createTask(batchListener);
  for (MediaMessage mediaMessage : list) {
   // For each message the listener is attached, the controller is told the upload started,
   // ContactPermissions.sendMessage is called with null, and uploadEvents subscribers get
   // onMessageUpdated.
   startMessageUpload(task, mediaMessage);
   this.messageController.onUploadStarted(mediaMessage);
   ContactPermissions.sendMessage(mediaMessage, null);
   this.uploadEvents.notifier().onMessageUpdated(mediaMessage);
  }
  if (snapUploadData != null) {
   // When a snap is present the task uploads the snap file, and the message listeners receive
   // events from that same task. notifySnapAdded fires before the task starts.
   Uploader.Listener listener = this.snapUploadCache.getUnchecked(snapUploadData);
   this.uploadTasks.put(listener, task);
   task.addListener(listener);
   notifySnapAdded(snapUploadData);
   SnapFileItem snapFileItem = new SnapFileItem(snapUploadData, MediaSource.fromUploadInfo(mediaUploadInfo));
   // The SnapUploadSource takes the file from the snap item's storage plus duration, ttl,
   // parameters and settings from its snapInfo.
   task.start(mediaUploadInfo, new SnapUploadSource(snapFileItem.storage.getFile(snapFileItem), snapFileItem.snapInfo.duration, snapFileItem.snapInfo.ttl, snapFileItem.snapInfo.parameters, snapFileItem.snapInfo.settings));
  } else {
   // The list is non-empty here, because the guard above returns when it is empty and the snap is
   // null. The first message's type picks the source, and thumbUrl serves as the file path for
   // every branch.
   MessageType contentType = list.get(0).getContentType();
   File file = new File(mediaUploadInfo.thumbUrl);
   MediaSource source = MediaSource.fromUploadInfo(mediaUploadInfo);
   UploadSource uploadSource;
   // Example: a SHARED_IMAGE named "a.gif" becomes a FileUploadSource, while "a.jpg" becomes a
   // PhotoUploadSource. SHARED_VIDEO builds a VideoUploadSource without the MediaSource, whereas
   // CAMERA_VIDEO passes it. Any other type falls back to FileUploadSource.
   switch (contentType) {
    case SHARED_IMAGE:
     // GIFs are uploaded as plain files, other images as photos
     if (!MimeTypes.isGifMimeType(MimeTypes.getMimeTypeFromFileName(mediaUploadInfo.thumbUrl))) {
      uploadSource = new PhotoUploadSource(file, source);
      break;
     } else {
      uploadSource = new FileUploadSource(file);
      break;
     }
    case SHARED_VIDEO:
     uploadSource = new VideoUploadSource(file);
     break;
    case CAMERA_PHOTO:
     uploadSource = new PhotoUploadSource(file, source);
     break;
    case CAMERA_VIDEO:
     uploadSource = new VideoUploadSource(file, source);
     break;
    case PTT_AUDIO:
     // Voice uploads carry the duration and language stored on the upload record.
     uploadSource = new AudioUploadSource(file, mediaUploadInfo.duration, mediaUploadInfo.language);
     break;
    default:
     uploadSource = new FileUploadSource(file);
     break;
   }
   task.start(mediaUploadInfo, uploadSource);
  }
  // Runs once per task, in both the snap and the message branch.
  this.uploadController.notifyUploadStarted();
 }

 /**
  * Detaches one listener from its task. The task's future is cancelled with interruption only when
  * that listener was actually registered and no listeners remain, so cancelling one recipient's
  * message leaves the upload running while others still listen. A null listener is ignored.
  */
 public final void cancelUpload(Uploader.Listener listener) {
  if (listener != null) {
   Uploader.Task task = this.uploadTasks.get(listener);
   if (task.listeners.remove(listener) && task.listeners.isEmpty()) {
    task.future.cancel(true);
   }
  }
 }

 /**
  * Works in two passes. First, each message without an uploadId gets a new record built from its
  * stored meta; camera photo, camera video and voice are marked temporary. The record is saved
  * only if toUploadInfo yields a non-empty thumbUrl; otherwise the message keeps a null uploadId
  * and is reported in the second pass. Second, every stored record is paired with its snap and
  * messages and restarted, or deleted if nothing matches.
  */
 public void restoreUploads(List<SnapUploadData> snapUploads, List<MediaMessage> messages) {
  MediaUploadInfoDao mediaUploadInfoDao = DaoSessionProvider.Holder.get().mediaUploadInfoDao;
  // Create upload records for messages that have none yet
  for (MediaMessage mediaMessage : messages) {
   if (mediaMessage.meta.uploadId == null) {
    MediaSource.Builder builder = new MediaSource.Builder();
    builder.sourceUri = mediaMessage.meta.sourceUri;
    builder.sourceInfo = mediaMessage.meta.sourceInfo;
    builder.path = mediaMessage.meta.localPath;
    builder.temporary = mediaMessage.getContentType() == MessageType.CAMERA_PHOTO || mediaMessage.getContentType() == MessageType.CAMERA_VIDEO || mediaMessage.getContentType() == MessageType.PTT_AUDIO;
    MediaUploadInfo uploadInfo = builder.build().toUploadInfo();
    if (!TextUtils.isEmpty(uploadInfo.thumbUrl)) {
     mediaUploadInfoDao.insert(uploadInfo);
     mediaMessage.meta.uploadId = uploadInfo.id;
     this.messageStorage.updateMeta(mediaMessage.meta);
    }
   }
  }
  // loadAll also returns the records inserted by the first pass.
  for (MediaUploadInfo mediaUploadInfo : mediaUploadInfoDao.loadAll()) {
   SnapUploadData snapUploadData = null;
   Iterator it = snapUploads.iterator();
   while (it.hasNext()) {
    SnapUploadData candidate = (SnapUploadData) it.next();
    // fileSize holds the snap id written by uploadInternal, and the first snap whose id matches
    // wins.
    if (mediaUploadInfo.fileSize == candidate.id.longValue()) {
     snapUploadData = candidate;
     break;
    }
   }
   List batch = new ArrayList<>(messages.size());
   for (MediaMessage message : messages) {
    Long uploadId = message.meta.uploadId;
    // A message without an upload id is reported once for every stored record, since this check
    // runs inside the record loop.
    if (uploadId == null) {
     DebugUtils.reportMessage("Message needs to upload, but has no upload id: " + message);
    } else if (mediaUploadInfo.id.equals(uploadId)) {
     batch.add(message);
    }
   }
   // A record with neither a snap nor any message is treated as orphaned and removed.
   if (snapUploadData == null && batch.isEmpty()) {
    mediaUploadInfoDao.delete(mediaUploadInfo);
   } else {
    startUpload(snapUploadData, batch, mediaUploadInfo);
   }
  }
 }

 /**
  * Sends one onMessageChanged to snap subscribers per message in the list.
  */
 void notifyMessages(List<MediaMessage> list) {
  for (MediaMessage message : list) {
   this.snapEvents.notifier().onMessageChanged(message);
  }
 }

 /**
  * A null snap means a messages-only upload, which sends no snap event.
  */
 void notifySnapAdded(SnapUploadData snapUploadData) {
  if (snapUploadData != null) {
   this.snapEvents.notifier().onSnapAdded();
  }
 }

 void notifySnapRemoved(SnapUploadData snapUploadData) {
  if (snapUploadData != null) {
   this.snapEvents.notifier().onSnapRemoved();
  }
 }

 /**
  * Needs a current profile; without one it reports and returns, leaving the upload data in place.
  * Otherwise it builds a SnapEntry from the response, the owner and the source, removes the
  * pending upload data, and then adds the finished snap. An UnsupportedMediaTypeException is
  * reported and swallowed, and in that case this method removes nothing.
  */
 void sendSnap(UploadResponse uploadResponse, SnapUploadSource snapSource, SnapUploadData snapUploadData) {
  try {
   ICQProfile profile = this.profileController.getCurrentProfile();
   if (profile == null) {
    DebugUtils.report(new IllegalStateException());
    return;
   }
   String profileId = profile.getProfileId();
   SnapEntry snap = Snap.fromUploadResponse(this.snapController.getOwner(profileId), uploadResponse, snapSource);
   this.snapController.removeUploadData(snapUploadData);
   this.snapController.addSnap(snap);
  } catch (Snap.UnsupportedMediaTypeException e) {
   DebugUtils.report(e);
  }
 }

 /**
  * Snap events are delivered to the listener until the returned Subscription is ended.
  */
 public final Subscription subscribe(SnapEventListener snapEventListener) {
  return this.snapEvents.addListener(snapEventListener);
 }

 /**
  * Only media message types get a preview. The callback runs once in the finally block, whether
  * the preview was built, skipped or failed with an IOException. A built preview is also written
  * to the thumbnail cache as a quality-80 JPEG under the MAX_THUMBNAIL key for the source path.
  * The bitmap is passed on even if that cache write fails.
  */
 void preparePreview(MessageType messageType, MediaSource source, PreviewCallback previewCallback) {
  Logger.trace("preparePreview");
  Bitmap bitmap = null;
  try {
   if (messageType.properties.isMedia()) {
    final Bitmap thumb = this.previewGenerator.createPreview(messageType.properties.isVideo(), source);
    bitmap = thumb;
    if (thumb != null) {
     ThumbnailSize thumbnailSize = ThumbnailSize.MAX_THUMBNAIL;
     String key = ThumbnailCache.getKey(source.path, thumbnailSize);
     this.thumbnailCache.put(key, thumbnailSize, new ThumbnailCache.Writer() {
      // Returns false when the file cannot be opened; the stream is closed in every case.
      @Override
      public final boolean write(File file) {
       OutputStream stream = null;
       try {
        stream = new FileOutputStream(file);
        return thumb.compress(CompressFormat.JPEG, 80, stream);
       } catch (FileNotFoundException e) {
        return false;
       } finally {
        AndroidUtils.closeQuietly(stream);
       }
      }
     });
    }
   }
  } catch (IOException e) {
   DebugUtils.report(e);
  } finally {
   previewCallback.onPreviewReady(bitmap);
  }
 }

 /**
  * Task-level listener that turns every event except onUploaded into an onMessageChanged for each
  * message of the batch. onFinished additionally fires onSnapRemoved when the batch has a snap. It
  * accepts every response.
  */
 private final class BatchUploadListener implements Uploader.Listener {
  private final SnapUploadData snapData;
  private final List<MediaMessage> messages;

  public BatchUploadListener(SnapUploadData snapUploadData, List<MediaMessage> list) {
   this.snapData = snapUploadData;
   this.messages = list;
  }

  @Override
  public final void onUploadCompleted(UploadResponse uploadResponse, UploadSource uploadSource) {
   notifyChanged();
  }

  @Override
  public final void onUploaded(UploadResponse uploadResponse) {
  }

  @Override
  public final boolean validateResponse(UploadResponse uploadResponse) {
   return true;
  }

  @Override
  public final void onCancelled() {
   notifyChanged();
  }

  @Override
  public final void onFileSize(long size) {
   notifyChanged();
  }

  private void notifyChanged() {
   SnapUploadManager.this.notifyMessages(this.messages);
  }

  @Override
  public final void onFinished() {
   notifyChanged();
   SnapUploadManager.this.notifySnapRemoved(this.snapData);
  }

  @Override
  public final void onProgress(int percent) {
   notifyChanged();
  }

  @Override
  public final void onFailed() {
   notifyChanged();
  }

  @Override
  public final void onAborted() {
   notifyChanged();
  }
 }

 /**
  * Per-message listener that writes upload results into the message and its storage. It hands the
  * message to the sender on completion and drops itself from messageUploadCache when finished, so
  * a later lookup builds a new listener.
  */
 private final class MessageUploadListener implements Uploader.Listener {
  private final MediaMessage message;

  private MessageUploadListener(MediaMessage mediaMessage) {
   this.message = mediaMessage;
  }

  @Override
  public final void onUploadCompleted(UploadResponse uploadResponse, UploadSource uploadSource) {
   SnapUploadManager.this.messageSender.send(this.message);
  }

  @Override
  public final void onUploaded(UploadResponse uploadResponse) {
   this.message.setContent(UploadResponse.Data.getContent(uploadResponse.data));
   this.message.setFileSize(UploadResponse.Data.getFileSize(uploadResponse.data));
   this.message.meta.fileId = UploadResponse.Data.getFileId(uploadResponse.data);
   // linkCode receives the same file id value as fileId.
   this.message.meta.linkCode = UploadResponse.Data.getFileId(uploadResponse.data);
   this.message.setMimeType(UploadResponse.Data.getMimeType(uploadResponse.data));
   this.message.setStatus(2);
   SnapUploadManager.this.messageStorage.updateMeta(this.message.meta);
   SnapUploadManager.this.messageStorage.updateMessageData(this.message);
  }

  @Override
  public final boolean validateResponse(UploadResponse uploadResponse) {
   return true;
  }

  @Override
  public final void onCancelled() {
  }

  @Override
  public final void onFileSize(long size) {
   this.message.setFileSize(size);
  }

  @Override
  public final void onProgress(int percent) {
   // Each progress callback writes the meta to storage.
   this.message.meta.progress = percent;
   SnapUploadManager.this.messageStorage.updateMeta(this.message.meta);
  }

  @Override
  public final void onFailed() {
   this.message.setStatus(3);
  }

  /**
   * Removes the aborted message from the controller, the sender and storage, in that order.
   */
  @Override
  public final void onAborted() {
   SnapUploadManager.this.messageController.removeMessage(this.message);
   SnapUploadManager.this.messageSender.onMessageRemoved(this.message);
   SnapUploadManager.this.messageStorage.removeMessage(this.message);
  }

  @Override
  public final void onFinished() {
   SnapUploadManager.this.messageUploadCache.invalidate(this.message);
  }
 }

 /**
  * Per-snap listener. It validates the response, creates the snap and counts a statistic on
  * completion, removes the pending upload data when finished, and posts a SnapAbortedEvent on
  * abort. Progress, size, cancel and failure events are ignored.
  */
 private final class SnapUploadListener implements Uploader.Listener {
  private final SnapUploadData snapData;

  private SnapUploadListener(SnapUploadData snapUploadData) {
   this.snapData = snapUploadData;
  }

  @Override
  public final void onUploaded(UploadResponse uploadResponse) {
  }

  @Override
  public final void onUploadCompleted(UploadResponse uploadResponse, UploadSource uploadSource) {
   SnapUploadManager.this.sendSnap(uploadResponse, (SnapUploadSource) uploadSource, this.snapData);
   Statistics.tracker.snapSent();
  }

  @Override
  public final boolean validateResponse(UploadResponse uploadResponse) {
   // A zero snap id logs a warning, then blocks the calling thread before returning false. A
   // non-zero id returns true only with a valid link; otherwise it reports and returns false.
   // Example: a snap id of 0 gives false after the wait, and a snap id of 7 with an invalid link
   // gives false at once.
   if (UploadResponse.Data.getSnapId(uploadResponse.data) == 0L) {
    Logger.warn("Snap uploaded with zero snap id: " + uploadResponse);
    // Wait a minute before reporting the response as invalid
    try {
     Thread.sleep(60000L);
    } catch (InterruptedException e) {
     Logger.logException(e);
     // Re-sets the interrupt flag so code further up the stack can still see the interruption.
     Thread.currentThread().interrupt();
    }
    return false;
   } else if (LinkUtils.isValidLink(UploadResponse.Data.getLink(uploadResponse.data))) {
    return true;
   } else {
    DebugUtils.report(new IllegalStateException("Snap upload failed " + uploadResponse));
    return false;
   }
  }

  @Override
  public final void onCancelled() {
  }

  @Override
  public final void onFileSize(long size) {
  }

  @Override
  public final void onProgress(int percent) {
  }

  @Override
  public final void onFailed() {
  }

  @Override
  public final void onFinished() {
   SnapUploadManager.this.snapController.removeUploadData(this.snapData);
  }

  @Override
  public final void onAborted() {
   // Request is an inner class of EventController, so it is created on the controller instance,
   // given the event, and sent.
   EventController.Request request = SnapUploadManager.this.eventController.new Request();
   request.event = new SnapAbortedEvent();
   request.send();
  }
 }

 /**
  * Listener for uploadEvents, fired when a message's upload starts.
  */
 public interface MessageEventListener {
  void onMessageUpdated(MediaMessage mediaMessage);
 }

 /**
  * Receives the preview bitmap, or null, from preparePreview.
  */
 interface PreviewCallback {
  void onPreviewReady(Bitmap bitmap);
 }

 /**
  * Listener for snapEvents: message changes come from batch events, and snap added/removed bracket
  * uploads that carry a snap.
  */
 public interface SnapEventListener {
  void onMessageChanged(MediaMessage mediaMessage);

  void onSnapAdded();

  void onSnapRemoved();
 }
}
