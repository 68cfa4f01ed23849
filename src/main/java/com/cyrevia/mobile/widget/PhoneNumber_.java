/*
 * Builds the phone-number entry widget on top of PhoneNumber once its XML inflation finishes. Each
 * constructor registers this view with its own notifier. onFinishInflate then inflates the layout
 * into this view and fires that notifier, which calls onViewChanged. onViewChanged looks up the
 * phone, code and country children, opens the country picker on a country click, and applies text
 * color, icon tint, code width and edit-text backgrounds.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyrevia.mobile.controller.account.flow.RegistrationController;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.instantmessanger.icq.registration.selectcountry.SelectCountryFragment;
import ru.pelraro.libverify.R;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.ColorResolver;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.PlatformInfo;

public final class PhoneNumber_ extends PhoneNumber implements OnViewChangedListener {
   /**
    * Set on the first onFinishInflate so a later call neither adds the layout a second time nor
    * rebinds the children.
    */
   private boolean inflated = false;
   /**
    * Holds only this view's listener and is fired once from onFinishInflate, after the layout is
    * inflated.
    */
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   public PhoneNumber_(Context context) {
      super(context);
      this.inflate();
   }

   public PhoneNumber_(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.inflate();
   }

   public PhoneNumber_(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.inflate();
   }

   public PhoneNumber_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.inflate();
   }

   private void inflate() {
      // Makes this view's notifier current just for the registration and then restores the
      // previous one, so the listener lands on this instance and any enclosing notifier is left
      // unchanged.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public final void onViewChanged(HasViews hasViews) {
      // The lookups search inside this view, through this::findViewById passed in onFinishInflate.
      this.phoneEdit = (AppCompatEditText) hasViews.findViewById(2131689974);
      this.codeView = (TextView) hasViews.findViewById(2131690066);
      this.countryEdit = (AppCompatEditText) hasViews.findViewById(2131690065);
      if(this.countryEdit != null) {
         this.countryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               PhoneNumber number = PhoneNumber_.this;
               // A click before a registration controller is attached does nothing.
               if(number.registrationController != null) {
                  // The phone field's keyboard is hidden before the picker dialog opens over it.
                  AndroidUtils.hideSoftInput(number.phoneEdit);
                  RegistrationController controller = number.registrationController;
                  // This throw is outside the try below, so a controller without a fragment
                  // manager fails loudly instead of being logged and ignored.
                  if(controller.fragmentManager == null) {
                     throw new IllegalStateException("Fragment manager is null");
                  }
                  try {
                     SelectCountryFragment.Builder builder = SelectCountryFragment.builder();
                     SelectCountryFragment fragment = new SelectCountryFragment();
                     // The fragment takes its argument bundle from a builder that is not
                     // configured further here.
                     fragment.setArguments(builder.args);
                     fragment.show(controller.fragmentManager, fragment.getClass().getName());
                     // Runs the show transaction at once. An IllegalStateException from showing
                     // after state was saved is logged instead of crashing the click.
                     controller.fragmentManager.executePendingTransactions();
                  } catch(IllegalStateException e) {
                     DebugUtils.logException(e);
                  }
               }
            }
         });
      }

      this.setOrientation(VERTICAL);
      super.textColor = ContextCompat.getColor(this.getContext(), 2131558572);
      // The tint for the country field's trailing icon is resolved from the theme's
      // textColorSecondaryNoDisable attribute.
      int tintColor = ColorResolver.resolveColor(this.getContext(), android.R.attr.textColorSecondaryNoDisable, 2131558562);
      Drawable drawable = BitmapUtils.applyTint(ContextCompat.getDrawable(this.getContext(), 2130837829), tintColor);
      // From API 17 the relative variant places the icon on the end side, so it moves to the left
      // in right-to-left layouts. Older versions only support the absolute right position.
      if(PlatformInfo.hasJellyBeanMr1()) {
         this.countryEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
      } else {
         this.countryEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
      }

      // The LayoutParams object is changed in place, which does not trigger a layout pass by
      // itself, hence the requestLayout call.
      this.codeView.getLayoutParams().width = this.codeWidth;
      this.codeView.requestLayout();
      super.editTextBackground = AppCompatDrawableManager.get().getDrawable(this.getContext(), R.drawable.abc_edit_text_material);
      // Only on API 21 exactly do both fields get the stored background. On other versions their
      // backgrounds are left as they are.
      if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
         this.setEditTextBackground(super.phoneEdit);
         this.setEditTextBackground(super.countryEdit);
      }

   }

   @Override
   public final void onFinishInflate() {
      if(!this.inflated) {
         this.inflated = true;
         // The layout resource is inflated with this view as its parent, so the children the
         // notifier looks up are inside this view.
         inflate(this.getContext(), 2130903230, this);
         this.viewChangedNotifier.notifyViewChanged(this::findViewById);
      }

      // The base class's onFinishInflate runs after the child fields are bound.
      super.onFinishInflate();
   }
}
