/*
 * Links CreatProfileActivity's annotated fields to the nine views in its layout and unlinks them
 * again. Either constructor looks each view up by id and assigns it, and unbind sets them back to
 * null and may run only once.
 */
package com.ixnedex.folo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.folo.R;
import com.ixnedex.folo.utils.FbKanubaBoldButton;

public class CreatProfileActivity_ViewBinding implements Unbinder {
  private CreatProfileActivity target;

  @UiThread
  public CreatProfileActivity_ViewBinding(CreatProfileActivity target) {
    // With no explicit root it searches the activity's whole window, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatProfileActivity_ViewBinding(CreatProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has another type,
    // so a layout mismatch shows up at bind time rather than as a null later.
    target.spGender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'spGender'", Spinner.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.profileButton = Utils.findRequiredViewAsType(source, R.id.btn_profile, "field 'profileButton'", FbKanubaBoldButton.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
    target.rlProfileBirthday = Utils.findRequiredViewAsType(source, R.id.rl_profile_birthday, "field 'rlProfileBirthday'", RelativeLayout.class);
    target.autoTvSchool = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'autoTvSchool'", AutoCompleteTextView.class);
    target.autoTvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'autoTvGrade'", AutoCompleteTextView.class);
    target.llCreateProfileMain = Utils.findRequiredViewAsType(source, R.id.llCreateProfileMain, "field 'llCreateProfileMain'", LinearLayout.class);
    target.svCreateProfileParent = Utils.findRequiredViewAsType(source, R.id.svCreateProfileParent, "field 'svCreateProfileParent'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatProfileActivity target = this.target;
    // A second call finds target already null and throws; nulling it first marks this binding as
    // spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.spGender = null;
    target.tvBirthday = null;
    target.profileButton = null;
    target.tvUserName = null;
    target.rlProfileBirthday = null;
    target.autoTvSchool = null;
    target.autoTvGrade = null;
    target.llCreateProfileMain = null;
    target.svCreateProfileParent = null;
  }
}
