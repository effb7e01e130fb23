/*
 * Shows one image page: the fragment reads its URL and label from its arguments, loads the image
 * into a zoomable PhotoView through the shared ImageLoader, and hides the progress bar once
 * loading ends, whether it succeeded or failed.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltetec.nfmedia.R;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of PicListActivity: the zoomable image at "pic_url", labelled with "pic_page_info".
 */
public class PicFragment extends Fragment {

    /**
     * The bundle should carry "pic_url" and may carry "pic_page_info"; arguments set here survive
     * when the system re-creates the fragment, unlike constructor parameters.
     */
    public static Fragment getInstance(Bundle bundle) {
        PicFragment fragment = new PicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pic, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.id_photo_view);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.id_pb_loading);
        Bundle args = getArguments();
        // Without arguments nothing is loaded, and the progress bar is left as the layout sets it.
        if (args != null) {
            // The label goes into the content description, so accessibility services read it; it
            // is not drawn.
            photoView.setContentDescription(args.getString("pic_page_info"));
            ImageLoader.getInstance().displayImage(args.getString("pic_url"), photoView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        return view;
    }
}
