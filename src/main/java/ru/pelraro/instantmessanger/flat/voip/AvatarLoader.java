/*
 * Fetches a contact's avatar as a square bitmap for the call UI and hands it both to VoipUi and to
 * a callback supplied by the caller. create() starts the request through the app image loader,
 * with the new instance as listener. The loader then answers with either onAvatarLoaded, which
 * carries a bitmap, or useDefaultAvatar. Both paths end in setBitmap, so the outcome always
 * reaches VoipUi and the callback in the same way.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.avatar.ContactAvatars;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.imageloading.LoadState;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.voip.VoipUi;
import ru.pelraro.voip2.Types;

final class AvatarLoader
  implements ImageLoadListener
{
  private final AvatarCallback callback;
  private final IMContact contact;
  private Drawable avatarDrawable;
  /**
   * Starts as LoadState.NONE in the constructor and is replaced in create() by whatever loadAvatar
   * returns.
   */
  LoadState loadTask;

  private AvatarLoader(IMContact paramIMContact, AvatarCallback paramAvatarCallback)
  {
    this.loadTask = LoadState.NONE;
    this.callback = paramAvatarCallback;
    this.contact = paramIMContact;
  }

  public static AvatarLoader create(IMContact paramIMContact, Context paramContext, AvatarCallback paramAvatarCallback)
  {
    AvatarLoader localAvatarLoader = new AvatarLoader(paramIMContact, paramAvatarCallback);
    // useDefaultAvatar reads the same dimension, so a loaded bitmap and a fallback bitmap share
    // one size; if it resolves to 96 px, both are requested and drawn at 96 × 96.
    int i = AndroidUtils.getDimensionPixelSize(2131296587);
    ImageLoader localImageLoader = App.getImageLoader();
    // The contact must be an ICQContact; any other IMContact makes this cast throw
    // ClassCastException before a load starts.
    ICQContact localICQContact = (ICQContact)paramIMContact;
    ImageOptions.ImageOptionsBuilder localImageOptionsBuilder = ImageOptions.builder();
    localImageOptionsBuilder.context = paramContext;
    localImageOptionsBuilder.listener = localAvatarLoader;
    localImageOptionsBuilder.type = ImageOptions.ImageOptionsType.AVATAR;
    localAvatarLoader.loadTask = localImageLoader.loadAvatar(localICQContact, i, i, localImageOptionsBuilder.build());
    return localAvatarLoader;
  }

  private void setBitmap(Bitmap paramBitmap)
  {
    Logger.log("AvatarLoader.setBitmap contactId:{}", this.contact.getContactId());
    // VoipUi receives the bitmap under the contact id, as the main user avatar, before the
    // callback is told about it.
    VoipUi.setAvatar(this.contact.getContactId(), paramBitmap, Types.AvatarType.AvatarType_UserMain);
    this.callback.onAvatarReady(paramBitmap);
  }

  @Override
  public final void onAvatarLoaded(Bitmap paramBitmap, boolean paramBoolean)
  {
    // The boolean argument is not consulted; every loaded bitmap goes straight to setBitmap.
    setBitmap(paramBitmap);
  }

  @Override
  public final void onStarted()
  {
  }

  @Override
  public final void useDefaultAvatar()
  {
    // The default drawable is built once and reused if the fallback is requested again; only the
    // bitmap conversion repeats.
    if (this.avatarDrawable == null)
      this.avatarDrawable = ContactAvatars.getDefaultAvatar(this.contact);
    int i = AndroidUtils.getDimensionPixelSize(2131296587);
    setBitmap(BitmapUtils.drawableToBitmap(this.avatarDrawable, i, i));
  }

  static abstract interface AvatarCallback
  {
    public abstract void onAvatarReady(Bitmap paramBitmap);
  }
}
