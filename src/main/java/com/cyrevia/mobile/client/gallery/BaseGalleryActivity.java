/*
 * Hosts the gallery: onCustomCreate sets the layout, then afterViews gives the pager a single
 * GalleryFragment page. Launch options sit in fields that the fragment reads: onlyImages hides
 * videos, maxGalleryPhoto caps the selection, pickMode makes a tap return the item, and recipient
 * goes back with the result.
 */
package com.cyrevia.mobile.client.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.cyrevia.mobile.camera.CameraController;
import com.cyrevia.mobile.controller.AppController;
import com.cyrevia.mobile.masks.MaskController_;
import com.cyrevia.mobile.photoeditor.PhotoEditorController;
import com.cyrevia.mobile.photoeditor.stickerpipe.StickerPipeController;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.libverify.R;
import ru.pelraro.widget.LockableRtlViewPager;

/**
 * The gallery screen: a pager whose page (GalleryFragment) lists the device's media by album. The
 * launch extras leave videos out, bound the chosen items and make a tap pick at once.
 */
public class BaseGalleryActivity extends ChatActivity {
    boolean forceFront;
    String extraFrom;
    boolean onlyImages;
    boolean extraGalleryStart;
    /**
     * Ten unless set otherwise; GalleryFragment stops adding selections once this many are chosen.
     */
    int maxGalleryPhoto = 10;
    /**
     * Any nonzero value makes a grid tap return that single item at once.
     */
    int pickMode;
    boolean extraCameraStart;
    /**
     * Copied into the result intent by GalleryHelper.returnItems.
     */
    String recipient;
    LockableRtlViewPager viewPager;
    GalleryHelper galleryHelper;
    PhotoEditorController photoEditor;
    CameraController cameraController;
    AppController controller;
    StickerPipeController stickerPipeController;
    MaskController_ masksController;

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    void afterInject() {
    }

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gallery_activity);
    }

    void afterViews() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new GalleryFragment();
            }

            @Override
            public int getCount() {
                // One page only; getItem is called only when the pager has no fragment for that
                // page yet.
                return 1;
            }
        });
    }
}
