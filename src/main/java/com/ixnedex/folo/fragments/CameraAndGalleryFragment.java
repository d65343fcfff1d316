/*
 * Inflates the profile and picture-option layout and binds its views into the annotated fields
 * with ButterKnife. The binding lives only while the fragment has a view: onCreateView creates it
 * and keeps the returned Unbinder, and onDestroyView releases it, so the fields are usable only
 * between those two calls.
 */
package com.ixnedex.folo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Profile summary (name, gender, birthday, grade, school, picture) with the camera and gallery
 * options for the profile picture. Its views are bound by the checked-in
 * CameraAndGalleryFragment_ViewBinding. Nothing shows this fragment.
 */
public class CameraAndGalleryFragment extends Fragment {

    /**
     * Fields stay package-private because ButterKnife's binding assigns them directly. Each id
     * must exist in the inflated layout, or the bind call fails for that required view.
     */
    @BindView(R.id.rl_camera_and_gallery_camera)
    RelativeLayout rlOptionCamera;

    @BindView(R.id.rl_camera_and_gallery_gallary)
    RelativeLayout rlOptionGallery;

    @BindView(R.id.iv_camera_and_gallery_user_name)
    ImageView ivUserName;

    @BindView(R.id.iv_camera_and_gallery_gender)
    ImageView ivUserGender;

    @BindView(R.id.iv_camera_and_gallery_birthday)
    ImageView ivUserBirthday;

    @BindView(R.id.iv_camera_and_gallery_grade)
    ImageView ivUserGrade;

    @BindView(R.id.iv_camera_and_gallery_school)
    ImageView ivUserSchool;

    @BindView(R.id.tv_camera_and_gallery_user_name)
    TextView tvUserName;

    @BindView(R.id.tv_camera_and_gallery_user_gender)
    TextView userGender;

    @BindView(R.id.tv_camera_and_gallery_user_birthday)
    TextView userBirthday;

    @BindView(R.id.tv_camera_and_gallery_user_grade)
    TextView userGrade;

    @BindView(R.id.tv_camera_and_gallery_user_school)
    TextView userSchool;

    @BindView(R.id.img_camera_and_gallery_close)
    ImageView ivClose;

    @BindView(R.id.camera_and_gallary_camera)
    ImageView userIV;

    @BindView(R.id.rl_camera_and_gallery_title)
    RelativeLayout headerRl;

    @BindView(R.id.fragment_camera_footer_rl)
    RelativeLayout footerRl;

    @BindView(R.id.fragment_camera_footer_tv)
    TextView footerTV;

    @BindView(R.id.fragment_camera_footer_iv)
    ImageView footerIV;

    @BindView(R.id.iv_gellary_fragment)
    ImageView galleryIV;

    @BindView(R.id.iv_camera_fragment)
    ImageView cameraIV;

    /**
     * Set in onCreateView and used in onDestroyView, so onDestroyView depends on onCreateView
     * having run first.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_camera_and_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Unbinding sets the bound fields back to null, so a fragment kept alive without a view does
     * not hold the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the binding can be cleared only once
        unbinder.unbind();
    }
}
