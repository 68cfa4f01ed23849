package com.cyrevia.mobile.ui.send.data;

import java.io.Serializable;

/**
 * What the send screen sends.
 */
public abstract class SendData implements Serializable {
}
