/*
 * Shows a full-screen, swipeable set of images from the "pathList" extra, opening at the index in
 * "id". Pages are inflated on demand by the adapter, each with an "n/total" label. Paths starting
 * with "http" load through Universal Image Loader with a progress bar, other paths through
 * finalBitmap with the bar hidden. Tapping a photo closes the screen.
 */
package com.melnotix.mainmodule.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.wigdet.photoviewpager.MyPhotoViewPager;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewReadActivity extends BaseActivity {
	    private final String TGA = PhotoViewReadActivity.class.getSimpleName();
	    private MyPhotoViewPager viewPager;
        /**
         * Starts empty and is replaced by the extras; it can become null if the key is missing,
         * which getCount treats as zero pages.
         */
        private ArrayList<String> pictures = new ArrayList<>(); //图片存储的集合
	    /**
	     * One PhotoView per picture is built here, while the pages show images in the PhotoView
	     * that viewgetData inflates.
	     */
	    private ArrayList<PhotoView> arrayList = new ArrayList<>();
	    private ImageLoader imageLoader = ImageLoader.getInstance();
	    /**
	     * Index of the page shown first, read from the "id" extra with default 0.
	     */
	    private int mPostion = 0;
	    private FinalHttp finalHttp;
	    private String merchantId;
	    private String saveUrl;
    @Override
    public int viewById() {
        return R.layout.activity_photo_view_read;
    }

	@Override
    protected void initView() {
        viewPager = $(R.id.photoviewread_ViewPage);
	}

    @Override
    protected void initData() {
	        finalHttp = new FinalHttp();
	            // The loader is a singleton, and it is initialised with the default configuration
	            // each time this screen starts.
	            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
	            imageLoader.init(configuration);
	      
	            Bundle bundle = getIntent().getExtras(); //获取传递过来的一个数据
	            if (bundle != null) {
		            // Unchecked cast of the serialized list; each entry is a URL or a local path.
		            pictures = (ArrayList<String>) bundle.getSerializable("pathList");
		            mPostion = getIntent().getExtras().getInt("id", 0);
		            for (int i = 0; pictures != null && i < pictures.size(); i++) {
			            PhotoView view = new PhotoView(this);//PhotoView 用来放置图片
			            arrayList.add(view);
		            }
		            // The adapter is set after the list is filled, so getCount sees the final
		            // size.
		            viewPager.setAdapter(adapter);  //设置图片适配器
		            viewPager.setOnPageChangeListener(changeListener);  //滑动导致页面发送改变时的监听者
		            // Runs after the adapter is attached so the pager has pages to move to;
		            // ViewPager clamps an index past the last page.
		            viewPager.setCurrentItem(mPostion);  //将下标为 mpostion的图片！展示
	            }
    }

    /**
     * Builds one page: a tap-to-close PhotoView, a position label and a progress bar that shows
     * only while a remote image loads.
     */
    private View viewgetData(final int position, ViewGroup container) {
	            View view = getLayoutInflater().inflate(R.layout.activity_picture_view, container, false);
	            final TextView mTitleTv = (TextView) view.findViewById(R.id.photoviewread_Tv);
	            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
	            PhotoView mPhotoView = (PhotoView) view.findViewById(R.id.photoView1);
	            //点击关闭当前页面
	            mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
		
		            @Override
		            public void onPhotoTap(View arg0, float arg1, float arg2) {
		                finish();
		            }
	            });
	            // Labels are 1-based, so position 0 of 3 pictures reads "1/3".
	            mTitleTv.setText((position+1)+"/"+pictures.size());
	            // Both http and https URLs match this prefix and are loaded remotely.
	            if (pictures.get(position).startsWith("http")) {

		            imageLoader.displayImage(pictures.get(position), mPhotoView, new SimpleImageLoadingListener() {
			            @Override
			            public void onLoadingStarted(String imageUri, View view) {
				            progressBar.setVisibility(View.VISIBLE);
			            }
			
			            @Override
			            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				            progressBar.setVisibility(View.GONE);
			            }
			
			
			            @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				            progressBar.setVisibility(View.GONE);
				
			            }
		            });
	            } else {

                    // Local files load without a progress indicator, so the bar is hidden at once.
                    progressBar.setVisibility(View.GONE);
                    finalBitmap.display(mPhotoView, pictures.get(position));

	            }
	            return view;
    }
	
	    private PagerAdapter adapter = new PagerAdapter() {
		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
				    // Removing the view lets the pager keep only the pages near the current one.
				    container.removeView((View) object);
			
		    }
		
		    @Override
		    public Object instantiateItem(ViewGroup container, int position) {
			    View view = viewgetData(position, container);
			    container.addView(view);
				return view;
		    }
		
		    @Override
		    public int getCount() {
			    if (pictures == null) {
				    return 0;
			    } else {
				    return pictures.size();
			    }
		    }
		
		    @Override
		    public boolean isViewFromObject(View view, Object object) {
			    // The page view itself is the key returned by instantiateItem, so an identity
			    // check is enough.
			    return view == object;
		    }
		
	    };
	    /**
	     * All callbacks are empty, so page changes cause no further action.
	     */
	    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		
		    @Override
		    public void onPageSelected(int arg0) {
		    }
		
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		    }
		
		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		
		    }
	    };
}
