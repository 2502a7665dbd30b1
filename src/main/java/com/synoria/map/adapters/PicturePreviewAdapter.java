/*
 * Page adapter for a full-screen preview. Online `PhotoInfo` entries come first, followed by local
 * `ImageItem` entries, so one page index spans both lists. Each page is an `ImageView` with pinch
 * zoom. Zooming out below the original scale finishes the hosting activity, and a tap is reported
 * through `OnItemClickListener`. Video entries show a play button that opens an external player.
 * Because `getItemPosition` returns `POSITION_NONE`, every page is rebuilt after a data change.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePreviewAdapter extends PagerAdapter {
private Context context;
private List<ImageItem> localPictures;
private List<PhotoInfo> linePictures;
private BitmapUtils bUtils;
 public PicturePreviewAdapter(Context context, List<ImageItem> localPictures, List<PhotoInfo> linePictures) {
  this.context = context;
  this.localPictures = localPictures;
  this.linePictures = linePictures;
     bUtils = Utils.configBitmapUtil(context, bUtils, false, Tools.getPhotoPath(context));
 }

 @Override
 public int getCount() {
  // `localPictures` must not be null, but `linePictures` may be. With 3 online and 2 local items
  // the count is 5, and page 3 maps to local index 0.
  return localPictures.size() + (linePictures == null ? 0 : linePictures.size());
 }

 @Override
 public boolean isViewFromObject(View view, Object object) {
  // The key returned by `instantiateItem` is the page view itself.
  return view == object;
 }

 @Override
 public void destroyItem(View container, int position, Object object){
     View view = (View) object;
     ImageView imageView = (ImageView) view.findViewById(R.id.imageview_pic);
     releaseImageViewResourse(imageView);
     ((ViewPager) container).removeView(view);
 }

 @Override
 public void finishUpdate(View container) {
 }

 @Override
 public Object instantiateItem(ViewGroup container, final int position) {
     View view = LayoutInflater.from(context).inflate(R.layout.item_local_preview, null);
     final ImageView imageview_pic = (ImageView) view.findViewById(R.id.imageview_pic);
    final PhotoViewAttacher attacher = new PhotoViewAttacher(imageview_pic);
    // A minimum scale of 0 allows zooming below 1, which the scale listener relies on to close the
    // preview; it assumes `context` is an `Activity`.
    attacher.setMinimumScale(0);
    // zooming out below the original size closes the preview
    attacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
        @Override
        public void scale(float v) {
            // A scale of 0.9, for example, finishes the activity.
            if(v < 1){
                ((Activity)context).finish();
            }
        }
    });
    attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float v, float v1) {
            if(null != onItemClickListener){
                // Taps always report `isnext` as false.
                onItemClickListener.onItemClick(position,false);
            }
        }
    });
     ImageView imageview_play = (ImageView) view.findViewById(R.id.imageview_play);
     // Pages below the online count show online photos, and the rest show local items offset by
     // that count.
     if (position < (linePictures == null ? 0 : linePictures.size())) {
         ViewGroup.LayoutParams para;
         para = imageview_pic.getLayoutParams();
         para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
         imageview_pic.setLayoutParams(para);
         final PhotoInfo photoInfo = linePictures.get(position);
         if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
             imageview_play.setVisibility(View.VISIBLE);
             imageview_play.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setDataAndType(Uri.parse(photoInfo.getVideoUrl()), "video/*");
                     try {
                         context.startActivity(intent);
                     }catch (Exception e){
                         e.printStackTrace();
                     }
                 }
             });
         }else{
             imageview_play.setVisibility(View.GONE);
         }
         //展示
         bUtils.display(imageview_pic, photoInfo.getUrl(), new BitmapLoadCallBack<ImageView>() {
             @Override
             public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                 // After `BitmapUtils` shows the image, the cached file is decoded again with
                 // `inDensity` equal to `inTargetDensity`, so the pixels are not rescaled for
                 // density. If there is no cached file, the first bitmap stays.
                 File file = bUtils.getBitmapFileFromDiskCache(s);
                 if(file != null){
                     BitmapFactory.Options opts = new BitmapFactory.Options();
                     opts.inDensity = Tools.getScreenDensity(context);
                     opts.inTargetDensity = opts.inDensity;
                     opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     opts.inPurgeable = true;
                     opts.inInputShareable = true;
                     try {
                         FileInputStream fis = new FileInputStream(file);
                         Bitmap bm = null;
                         bm = BitmapFactory.decodeStream(fis, null, opts);
                         fis.close();
                         imageView.setImageBitmap(bm);
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                 }
             }

             @Override
             public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

             }
         });
     } else {
      try {
          ViewGroup.LayoutParams para;
          para = imageview_pic.getLayoutParams();
          para.height = ViewGroup.LayoutParams.MATCH_PARENT;
          para.width = ViewGroup.LayoutParams.MATCH_PARENT;
          imageview_pic.setLayoutParams(para);
          // Subtracts the online count, so page 4 with 3 online items reads local index 1.
          final ImageItem imageItem = localPictures.get(position - (linePictures == null ? 0 : linePictures.size()));
          if(imageItem.isVideo()){

              if(imageItem.ismReedit()){
                  // For these items the picture is loaded from `getUrl` at 40 by 40, and the
                  // player opens `getVideoUrl`. Other items use `getSourcePath`.
                  ImageLoader.loadImage(context, imageItem.getUrl(), 40, 40, new IResult<Bitmap>() {
                      @Override
                      public void onResult(Bitmap bitmap) {

                          imageview_pic.setImageBitmap(bitmap);
                      }
                  });
                  imageview_play.setVisibility(View.VISIBLE);
                  imageview_play.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent intent = new Intent(Intent.ACTION_VIEW);
                          File mFile = new File(imageItem.getVideoUrl());
                          Uri uri;
                          if (Build.VERSION.SDK_INT >= 24) {
                              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                              uri = FileProvider.getUriForFile(context.getApplicationContext(), Constant.APPID_PROVIDER, mFile);
                          } else {
                              uri = Uri.parse("file://" + imageItem.getVideoUrl());
                          }
                          intent.setDataAndType(uri,"video/*");
                          try {
                              context.startActivity(intent);
                          }catch (Exception e){
                              e.printStackTrace();
                          }
                      }
                  });
              }else{
                  // A 400 by 400 video thumbnail is shown at once, and then `loadImage` is asked
                  // to load this item into the same view.
                  imageview_pic.setImageBitmap(FileUtils.getVideoThumbnail(imageItem.getSourcePath(),400,400, 1));
                  com.synoria.utils.ImageLoader.getInstance().loadImage(imageItem, imageview_pic);
                  imageview_play.setVisibility(View.VISIBLE);
                  imageview_play.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent intent = new Intent(Intent.ACTION_VIEW);
                          File mFile = new File(imageItem.getSourcePath());
                          Uri uri;
                          if (Build.VERSION.SDK_INT >= 24) {
                              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                              uri = FileProvider.getUriForFile(context.getApplicationContext(), Constant.APPID_PROVIDER, mFile);
                          } else {
                              uri = Uri.parse("file://" + imageItem.getSourcePath());
                          }
                          intent.setDataAndType(uri,"video/*");
                          try {
                              context.startActivity(intent);
                          }catch (Exception e){
                              e.printStackTrace();
                          }
                      }
                  });
              }
          }else {
              if(imageItem.ismReedit()){
                  ImageLoader.loadImage(context, imageItem.getUrl(), 40, 40, new IResult<Bitmap>() {
                      @Override
                      public void onResult(Bitmap bitmap) {
                          imageview_pic.setImageBitmap(bitmap);
                      }
                  });
              }else{
                  // `revitionImageSize` can throw `IOException`. The catch below only prints it,
                  // and the page is still added without an image.
                  imageview_pic.setImageBitmap(Bimp.revitionImageSize(imageItem.getSourcePath()));
              }
          }
      } catch (IOException e) {
       e.printStackTrace();
      }
     }
     // The page must be added to the container before it is returned as the key.
     container.addView(view);
     return view;
 }

 private void releaseImageViewResourse(ImageView imageV) {

 }
    /**
     * Optional tap listener; while it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position,boolean isnext);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after `notifyDataSetChanged` the pager destroys all
        // pages and builds them again.
        return POSITION_NONE;
    }
}
