/*
 * Looks up each view the fragment needs from an inflated layout by resource id and stores it in
 * the fragment's fields, then clears those fields again on unbind. The constructor must run with
 * the fragment's root view before any of these fields are read. Each binding can be unbound once,
 * because unbind drops its stored target and treats a missing target as already cleared. Both
 * methods are meant for the UI thread.
 */
package com.ixnedex.folo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.folo.R;

public class CameraAndGalleryFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null, which is how a second unbind
   * is detected.
   */
  private CameraAndGalleryFragment target;

  @UiThread
  public CameraAndGalleryFragment_ViewBinding(CameraAndGalleryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with a message naming the field, if the id is missing from
    // source or the view is not of the given class. A layout change that removes or retypes any of
    // these views therefore fails here at binding time rather than later on first use.
    target.rlOptionCamera = Utils.findRequiredViewAsType(source, R.id.rl_camera_and_gallery_camera, "field 'rlOptionCamera'", RelativeLayout.class);
    target.rlOptionGallery = Utils.findRequiredViewAsType(source, R.id.rl_camera_and_gallery_gallary, "field 'rlOptionGallery'", RelativeLayout.class);
    target.ivUserName = Utils.findRequiredViewAsType(source, R.id.iv_camera_and_gallery_user_name, "field 'ivUserName'", ImageView.class);
    target.ivUserGender = Utils.findRequiredViewAsType(source, R.id.iv_camera_and_gallery_gender, "field 'ivUserGender'", ImageView.class);
    target.ivUserBirthday = Utils.findRequiredViewAsType(source, R.id.iv_camera_and_gallery_birthday, "field 'ivUserBirthday'", ImageView.class);
    target.ivUserGrade = Utils.findRequiredViewAsType(source, R.id.iv_camera_and_gallery_grade, "field 'ivUserGrade'", ImageView.class);
    target.ivUserSchool = Utils.findRequiredViewAsType(source, R.id.iv_camera_and_gallery_school, "field 'ivUserSchool'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_camera_and_gallery_user_name, "field 'tvUserName'", TextView.class);
    target.userGender = Utils.findRequiredViewAsType(source, R.id.tv_camera_and_gallery_user_gender, "field 'userGender'", TextView.class);
    target.userBirthday = Utils.findRequiredViewAsType(source, R.id.tv_camera_and_gallery_user_birthday, "field 'userBirthday'", TextView.class);
    target.userGrade = Utils.findRequiredViewAsType(source, R.id.tv_camera_and_gallery_user_grade, "field 'userGrade'", TextView.class);
    target.userSchool = Utils.findRequiredViewAsType(source, R.id.tv_camera_and_gallery_user_school, "field 'userSchool'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.img_camera_and_gallery_close, "field 'ivClose'", ImageView.class);
    target.userIV = Utils.findRequiredViewAsType(source, R.id.camera_and_gallary_camera, "field 'userIV'", ImageView.class);
    target.headerRl = Utils.findRequiredViewAsType(source, R.id.rl_camera_and_gallery_title, "field 'headerRl'", RelativeLayout.class);
    target.footerRl = Utils.findRequiredViewAsType(source, R.id.fragment_camera_footer_rl, "field 'footerRl'", RelativeLayout.class);
    target.footerTV = Utils.findRequiredViewAsType(source, R.id.fragment_camera_footer_tv, "field 'footerTV'", TextView.class);
    target.footerIV = Utils.findRequiredViewAsType(source, R.id.fragment_camera_footer_iv, "field 'footerIV'", ImageView.class);
    target.galleryIV = Utils.findRequiredViewAsType(source, R.id.iv_gellary_fragment, "field 'galleryIV'", ImageView.class);
    target.cameraIV = Utils.findRequiredViewAsType(source, R.id.iv_camera_fragment, "field 'cameraIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared so the view fields can still be
    // nulled through it afterwards.
    CameraAndGalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the fragment release views of a layout that is going away. After
    // this the fields must not be used until a new binding is made with a fresh root view.
    target.rlOptionCamera = null;
    target.rlOptionGallery = null;
    target.ivUserName = null;
    target.ivUserGender = null;
    target.ivUserBirthday = null;
    target.ivUserGrade = null;
    target.ivUserSchool = null;
    target.tvUserName = null;
    target.userGender = null;
    target.userBirthday = null;
    target.userGrade = null;
    target.userSchool = null;
    target.ivClose = null;
    target.userIV = null;
    target.headerRl = null;
    target.footerRl = null;
    target.footerTV = null;
    target.footerIV = null;
    target.galleryIV = null;
    target.cameraIV = null;
  }
}
