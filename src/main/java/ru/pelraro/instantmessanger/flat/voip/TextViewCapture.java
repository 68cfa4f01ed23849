/*
 * Draws a list of texts, one after another, into a single TextView and captures each result. For
 * each text it sets it on the view, waits for a layout pass through AndroidUtils.runAfterMeasure
 * and draws the view into a bitmap. When every text has been captured, it hands all captures with
 * their sizes to a MeasureCallback. measureResources and measureStrings start a run and mark the
 * instance busy, rejecting overlapping runs. onMeasured collects each result and then moves to the
 * next text, or calls back and resets. A failed capture resets without calling back.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.Logger;

final class TextViewCapture
  implements AndroidUtils.MeasureListener
{
  int currentIndex;
  private boolean busy;
  private final MeasureCallback callback;
  private List<CapturedText> captures = new ArrayList();
  private final Activity activity;
  TextView measuredView;
  /**
   * Maps each text to its id: a string resource id, or the list position for measureStrings.
   * Duplicate texts collapse into one entry.
   */
  Map<String, Integer> textResources = new HashMap();

  TextViewCapture(MeasureCallback callback, Activity activity) {
    this.activity = activity;
    this.callback = callback;
  }

  /**
   * A HashMap has no index, so the entry at currentIndex is found by walking its iteration order.
   * The text is set on the view and capturing continues in onMeasured.
   */
  private void captureNextText() {
    if (currentIndex >= textResources.size()) return;

    int i = 0;

    for (Map.Entry entry : textResources.entrySet()) {
      if (i == currentIndex) {
        String key = (String)entry.getKey();
        measuredView.setText(key);
        AndroidUtils.runAfterMeasure(measuredView, activity, this);
        break;
      }
      i++;
    }

    currentIndex += 1;
  }

  private void reset() {
    currentIndex = 0;
    captures.clear();
    textResources.clear();
    busy = false;
  }

  final boolean measureResources(TextView textView, List<Integer> resources) {
    Logger.log("TextViewCapture.measureTextView busy: {}, textResources: {}", Boolean.valueOf(busy), resources.toString());
    if (busy) {
      return false;
    }
    busy = true;
    currentIndex = 0;
    measuredView = textView;
    Resources appResources = App.getInstance().getResources();
    for (Integer stringId: resources) {
      textResources.put(appResources.getString(stringId), stringId);
    }
    captureNextText();
    return true;
  }

  @Override
  public final void onMeasured(View view) {
    TextView textView = (TextView)view;
    // The id is looked up by the view's current text, which captureNextText set.
    Integer resourceId = textResources.get(textView.getText());

    Bitmap bitmap = BitmapUtils.drawViewToBitmap(view);
    // A missing id or bitmap abandons the whole run, and the callback is not called.
    if ((resourceId == null) || (bitmap == null)) {
      reset();
      return;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    boolean alreadyExist = false;
    for (CapturedText captureText : captures) {
      if (captureText.resourceId == resourceId.intValue()) {
        captureText.bitmap = bitmap;
        captureText.width = width;
        captureText.height = height;
        alreadyExist = true;
        break;
      }
    }
    if (!alreadyExist) {
      captures.add(new CapturedText(resourceId.intValue(), bitmap, width, height));
    }

    // Completion is judged by count: two texts finish after the second capture, one text after the
    // first.
    if (captures.size() == textResources.size())
    {
      callback.onMeasured(measuredView, captures);
      reset();
    } else {
      captureNextText();
    }
  }

  final boolean measureStrings(TextView textView, List<String> texts) {
    Logger.log("TextViewCapture.measureTextView busy: {}, textResources: {}", Boolean.valueOf(busy), texts.toString());
    if (busy) {
      return false;
    }
    busy = true;
    currentIndex = 0;
    measuredView = textView;
    int i = 0;
    for (String text : texts) {
      // The list position serves as the id, so a single text gets resourceId 0.
      textResources.put(text, i);
      i++;
    }
    captureNextText();
    return true;
  }

  public final class CapturedText
  {
    public Bitmap bitmap;
    public int resourceId;
    public int width;
    public int height;

    CapturedText(int resourceId, Bitmap bitmap, int width, int height)
    {
      this.resourceId = resourceId;
      this.bitmap = bitmap;
      this.width = width;
      this.height = height;
    }
  }

  interface MeasureCallback
  {
    public abstract void onMeasured(TextView textView, List<TextViewCapture.CapturedText> capturedTexts);
  }
}
