/*
 * AppCompat text view that tells an optional listener whenever its size changes.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SimpleTextView extends AppCompatTextView
{
  /**
   * Package-private and null until assigned; set it to receive resize notices.
   */
  SizeListener sizeListener;

  public SimpleTextView(Context paramContext)
  {
    super(paramContext);
  }

  public SimpleTextView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public SimpleTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // The listener is called after the superclass has handled the new size, with no dimensions
    // passed; it is skipped when null.
    if (this.sizeListener != null)
      this.sizeListener.onResized();
  }

  static abstract interface SizeListener
  {
    public abstract void onResized();
  }
}
