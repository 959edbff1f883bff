/*
 * Shows one image, given as a path or URI at creation, in a zoomable PhotoView. newInstance stores
 * the path in the argument bundle. onCreateView reads it back, inflates the layout and initializes
 * the shared image loader with a default configuration. It then asks the loader to fill the view,
 * with placeholder, error image and disk caching options.
 */
package com.talvolio.samplemeapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvolio.samplemeapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoView;

public class SMGalleryFragment extends Fragment {
    /**
     * Bundle key that both newInstance and onCreateView use; the path only arrives if they agree
     * on it.
     */
    private static String IMAGE_PATH = "ImagePath";

    public static SMGalleryFragment newInstance(String imagePath) {
        SMGalleryFragment f = new SMGalleryFragment();
        // Supply the image path as an argument.
        Bundle args = new Bundle();
        args.putString(IMAGE_PATH, imagePath);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing key yields the empty string, which the empty-URI option below turns into the
        // placeholder image.
        String imagePath = args.getString(IMAGE_PATH, "");
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        PhotoView photo = (PhotoView) view.findViewById(R.id.pv_fragment_photo);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .build();
        ImageLoader mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // Show a placeholder while loading and an error image on failure
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
                .showImageOnLoading(R.drawable.placeholder_img)
                .showImageForEmptyUri(R.drawable.placeholder_img)
                .showImageOnFail(R.drawable.ic_error).cacheOnDisk(true).build();

        // The load runs asynchronously, so the returned view shows the loading placeholder until
        // the image arrives.
        mImageLoader.displayImage(imagePath, photo, options);

        return view;
    }
}
