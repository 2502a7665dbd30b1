/*
 * Shows one zoomable image full screen and closes the hosting activity when the image is tapped.
 * The picture comes either from a file path or, by picture id, out of a zip archive. The factory
 * methods store the id or path and the zip path in the arguments, and onCreate reads them back.
 * onCreateView attaches the zoom handler to the image view, then onActivityCreated decodes the
 * bitmap, sets it and refreshes that handler. The flag that picks the source is held outside the
 * arguments and survives recreation through the saved state.
 */
package com.synoria.map.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewFragment extends Fragment {
        private ImageView imageView;
        private Integer picId;
        private int packageId;
        private PhotoViewAttacher mAttacher;
        private Bitmap sourceBitmap;//原图
        private String nativeDir;
        private boolean isNativePic;
        private String zipFullPath;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Requires arguments from one of the factory methods; with createShowNative no id is
            // stored, so getInt falls back to 0.
            picId = getArguments().getInt("current_selected");
            nativeDir = getArguments().getString("current_select_dir");
            zipFullPath = getArguments().getString("zipFullPath");
            if (savedInstanceState != null) {
                // Passing the current field as the default keeps its value when the key is absent.
                isNativePic = savedInstanceState.getBoolean("isNativePic", isNativePic);
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("isNativePic", isNativePic);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_show_image, container, false);
            imageView = (ImageView) v.findViewById(R.id.fragment_show_image);
            imageView.setAdjustViewBounds(false);
            // The attacher wraps the image view for pinch and drag zoom and must exist before
            // onActivityCreated calls update on it.
            mAttacher = new PhotoViewAttacher(imageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Any tap on the photo finishes the whole activity, not just this fragment.
                    getActivity().finish();
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // isNativePic is not in the arguments; setImageType sets it (kept in the saved state
            // on recreation), and it must run before this, otherwise the zip branch is taken.
            if (isNativePic) {
                // A null or empty path leaves sourceBitmap null, so the view is cleared;
                // decodeFile also yields null for an unreadable file.
                if (!TextUtils.isEmpty(nativeDir)) {
                    sourceBitmap = BitmapFactory.decodeFile(nativeDir);
                }
            }else {
                // Density is truncated to int, so 1.5 becomes 1 and 2.75 becomes 2.
                sourceBitmap = Tools.getZipPicByZipPath(picId, zipFullPath, (int) getResources().getDisplayMetrics().density);
            }
            imageView.setImageBitmap(sourceBitmap);
            // Recomputes the zoom matrix for the new drawable; without it the attacher keeps the
            // state it had for the empty view.
            mAttacher.update();
        }
        /**
         * Stores no directory, so nativeDir stays null and only the zip branch can show an image.
         */
        public static Fragment create(Integer picId,String zipFullPath) {

            ImgPreviewFragment fragment = new ImgPreviewFragment();
            Bundle args = new Bundle();
            args.putInt("current_selected", picId);
            args.putString("zipFullPath", zipFullPath);
            fragment.setArguments(args);
            return fragment;
        }

        public static ImgPreviewFragment createShowNative(String dir,String zipFullPath) {
            ImgPreviewFragment fragment = new ImgPreviewFragment();
            Bundle args = new Bundle();
            args.putString("current_select_dir", dir);
            args.putString("zipFullPath", zipFullPath);
            fragment.setArguments(args);
            return fragment;
        }
    /**
     * Pass true for fragments built with createShowNative; the field otherwise stays false.
     */
    public void setImageType(boolean isNativePic){
        this.isNativePic = isNativePic;
    }

}
