/*
 * Supplies the pages of a ViewPager gallery in which the first pages are zipped local photos,
 * identified by ids, and the remaining pages are entries of a PhotoInfo list. instantiateItem
 * builds each page: it shows a placeholder, then loads a bitmap through xUtils BitmapUtils or
 * through a background zip-decoding task, and stores the result in a per-position soft-reference
 * cache that the long-press save dialog later reads. Failed loads are counted per URL and retried
 * by calling notifyDataSetChanged, which rebuilds the pages because getItemPosition answers
 * POSITION_NONE. A video page downloads its file into the app's video folder and opens a player
 * only for the page that the caller last passed to setCurrentPosition.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.synoria.chat.views.RoundProgressBar;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.map.BaseActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.JzVideoPlayerActivity;
import com.synoria.map.Utils;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DoubleClickView;
import com.synoria.views.DoubleClickView.OnDoubleClickListener;
import com.synoria.views.DoubleClickView.OnSingeLeClickListener;
import com.synoria.views.PictureDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.ImageTouchListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnScaleChangeListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * The tap, theme and resume-check paths cast mContext to Activity, and the zoom handlers cast it
 * to BaseFragmentActivity, so the context must be an activity of the matching kind.
 */
public class PoiViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Ids of the zipped local photos. Their count decides where the linePictures positions begin.
     */
    private long[] m_localPhotoIds;
    private int pakgId;
    private OnImageClickListener onImageClickListener;
    private String onlineRelativePath;
    /**
     * When true, the pager shows exactly one static page, and none of the photo, video or click
     * logic runs.
     */
    private boolean noPic=false;
    private int resId;
    private String fuzzyIconName;
    private BitmapUtils bUtils;
	private boolean bZoom=false;
	/**
	 * Keyed by page position, not by URL, so a page that is rebuilt at the same position finds its
	 * earlier bitmap.
	 */
	private Map<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer,SoftReference<Bitmap>>();
	private Map<Integer, HttpHandler<File>> handlerMap = new HashMap<Integer, HttpHandler<File>>();
    private PictureDialog dialog;
	private  ImageTouchListener imageTouchListener;
	private String[] onlineRelativePaths;
	private String[] paths;
	private String zipFullPath;
	private int currentPosition;
    private boolean isAutoPlay=false;
    private int autoPlayPosition=-1;
    /**
     * Retry ceiling that display compares with the stored failure count for a URL.
     */
    private final int TYR_TIME = 5;
    /**
     * Failure count per image URL. It is filled and read only by the two failure paths in display.
     */
    private Map<String,Integer> failRecordMap = new HashMap<String, Integer>();
    /**
     * Replaces any earlier entry for the same position. Because the reference is soft, the garbage
     * collector may clear it under memory pressure, so readers must handle a null bitmap.
     */
    public void addBitmapToCache(int index, Bitmap bitmap) {
		SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(
				bitmap);
		imageCache.put(index, bitmapReference);
	}


	public void setOnlineRelativePath(String onlineRelativePath){
		this.onlineRelativePath = onlineRelativePath;
	}

    /**
     * The flag is consumed by the next instantiateItem call that reaches the photo branch, whether
     * or not that page matches, so the target page must be the first one built after this call.
     */
    public void setAutoPlayPosition(int position){
        this.isAutoPlay = true;
        this.autoPlayPosition = position;
    }

	public void setOnlineRelativePaths(String[] onlineRelativePaths){
		this.onlineRelativePaths=onlineRelativePaths;
	}
	
	/**
	 * One zip path per local position. When this is null, zipFullPath is used for every local
	 * photo.
	 */
	public void setLocalPhotoPaths(String[] paths){
		this.paths=paths;
	}
	
	public void setZipFullPath(String zipFullPath){
		this.zipFullPath=zipFullPath;
	}

    /**
     * resId is stored only when isNoPic is true. A value of -1 makes the single page load the
     * brand icon named by fuzzyIconName instead of a resource.
     */
    public void setNoPic(boolean isNoPic,int resId){
        this.noPic=isNoPic;
        if(noPic){
            this.resId=resId;
        }
    }
    
    public void setFuzzyIcon(String iconName){
        this.fuzzyIconName=iconName;
    }
    
    public void setCanZoom(boolean bZoom){
    	this.bZoom=bZoom;
    }
    
	private List<PhotoInfo> linePictures;
    /**
     * bUtils is configured with the app photo folder as its disk cache, and the full-photo and
     * save logic later looks files up there by URL.
     */
    public PoiViewPagerAdapter(Context context, long[] localPhotoIds, int pakgId, List<PhotoInfo> linePictures) {
        this.mContext = context;
        this.m_localPhotoIds = localPhotoIds;
        this.pakgId = pakgId;
        this.linePictures=linePictures;
        bUtils = Utils.configBitmapUtil(SynoriaApplication.getInstance(), bUtils, false, Tools.getPhotoPath(SynoriaApplication.getInstance()));
    }

    /**
     * Local ids come first, then the PhotoInfo entries. For example, 3 ids and 4 pictures give 7
     * pages, and setLimited(5) caps this at 5. The default limit of -1 means no cap.
     */
    @Override
    public int getCount() {
        if (noPic) {
            return 1;
        }else {
            if (limited == -1) {
                return (m_localPhotoIds == null ? 0 : m_localPhotoIds.length) + (linePictures == null ? 0 : linePictures.size());
            } else {
                int count = (m_localPhotoIds == null ? 0 : m_localPhotoIds.length) + (linePictures == null ? 0 : linePictures.size());
                return count >= limited ? limited : count;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// instantiateItem returns the page view itself, so the object passed back here is that
    	// view and can be removed directly.
    	View view= (View) object;
    	if (view instanceof ImageView) {
			ImageView viewTemp = (ImageView) view;
		}
    	((ViewPager) container).removeView(view);
    	
    }

	/**
	 * Chooses a layout from noPic and bZoom, finds its views, and starts the load that matches the
	 * position range. It must add the view to the container and return that same view, because
	 * isViewFromObject compares the two by identity.
	 */
	@SuppressLint("NewApi")
	@Override
    public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = null;
        ImageView fragment_show_image;
		ImageView loadFailImg = null;
		final ImageView fragment_show_image_thumb;

        if (noPic) {
            // In this layout the root view is the ImageView, which is why it can be cast directly.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_default_imageview, null);
            fragment_show_image = (ImageView) itemView;
            if (resId == -1) {
                // A fresh BitmapUtils with the default poi picture as both the loading and the
                // failed image is used for the brand icon, rather than the shared bUtils.
                BitmapUtils bitmapUtils = new BitmapUtils(mContext);
                bitmapUtils.configDefaultLoadingImage(com.login.R.drawable.poiphoto_default);
                bitmapUtils.configDefaultLoadFailedImage(com.login.R.drawable.poiphoto_default);
                bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
                PoiLogic.getInstance().displayPoiBrandPic(mContext, fuzzyIconName, bitmapUtils, fragment_show_image,true);
            } else {
                fragment_show_image.setImageResource(resId);
            }
            fragment_show_image_thumb = null;
        } else {
            // Without zoom, single and double taps go to the click listener, tagged with the page
            // position.
            if(!bZoom){
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_snap_viewpage, null);
                loadFailImg = (ImageView) itemView.findViewById(R.id.imageview_load_fail);
                DoubleClickView doubleClickView = (DoubleClickView) itemView.findViewById(R.id.view);
                fragment_show_image_thumb = (ImageView) itemView.findViewById(R.id.fragment_show_image_thumb);
                doubleClickView.setOnSingleClickListener(new OnSingeLeClickListener() {
                    @Override
                    public void singleClick() {
                        // The listener receives only the linePictures list, so when that list is
                        // null the tap is ignored, even on local pages.
                        if(onImageClickListener!=null&&!noPic&&!bZoom){
							if(linePictures==null){
								return;
							}
							onImageClickListener.imageClick(false, position, linePictures);
                        }
                    }
                });
                doubleClickView.setOnDoubleClickListener(new OnDoubleClickListener() {
                    @Override
                    public void doubleClick() {
                        if(onImageClickListener!=null&&!noPic&&!bZoom){
							if(linePictures==null){
								return;
							}
							onImageClickListener.imageClick(true, position, linePictures);
                        }
                    }
                });
				fragment_show_image = (ImageView) itemView.findViewById(R.id.fragment_show_image);

            }else{
                // With zoom enabled, tapping either image closes the activity.
                itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);
                fragment_show_image = (ImageView)itemView.findViewById(R.id.fragment_show_image);
				loadFailImg = (ImageView) itemView.findViewById(R.id.imageview_load_fail);
                fragment_show_image_thumb = (ImageView) itemView.findViewById(R.id.fragment_show_image_thumb);
                fragment_show_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).finish();
                    }
                });
                fragment_show_image_thumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).finish();
                    }
                });
            }
            final ImageView playImg = (ImageView) itemView.findViewById(R.id.imageview_play);
            final RoundProgressBar progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressBar);

			// Local-photo range: positions below the id count. The thumbnail view shows the
			// zip-decoded image, and the main view waits for the online copy.
			if (position < (m_localPhotoIds == null ? 0 : m_localPhotoIds.length)) {
				if (DateUtils.isDayNight()) {
					fragment_show_image_thumb.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading));
					fragment_show_image.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading));
				} else {
					fragment_show_image_thumb.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_night));
					fragment_show_image.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_night));
				}

				// The thumbnail is shown first. display swaps visibility to the main view once the
				// online image arrives, or the zip task does so if decoding fails.
				fragment_show_image_thumb.setVisibility(View.VISIBLE);
				fragment_show_image.setVisibility(View.GONE);

				// Each position uses its own relative path when onlineRelativePaths is set,
				// otherwise the shared onlineRelativePath. The photo id is passed as the picture
				// name.
				display(Tools.getOnlinePicUrl((onlineRelativePaths==null?onlineRelativePath:onlineRelativePaths[position]), "" + m_localPhotoIds[position], false), fragment_show_image, position, loadFailImg, bZoom, false, fragment_show_image_thumb);
				// ImageDownloadTask compares this tag with its own id before touching the view, so
				// a result that arrives after the view has been reused is dropped.
				fragment_show_image_thumb.setTag(m_localPhotoIds[position]);
				String path;
				if(paths==null){
					path=zipFullPath;
				}else{
					path=paths[position];
				}
				// The zip is decoded in the background only when this position has no live cached
				// bitmap.
				Bitmap bitmap = getBitmapByPath(position);
				if (bitmap == null) {
					ImageDownloadTask task = new ImageDownloadTask(fragment_show_image_thumb, m_localPhotoIds[position], position, path,fragment_show_image, bZoom);
					task.execute(m_localPhotoIds[position]);
				} else {
					fragment_show_image_thumb.setImageBitmap(bitmap);
				}
				if(bZoom){
					configImageView(fragment_show_image ,  position);
				}
			}else{
				// Photo entries start after the local ids. For example, with 3 ids, position 4
				// maps to linePictures.get(1).
				final PhotoInfo info =  linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
				if(!TextUtils.isEmpty(info.getVideoUrl())){
					if(playImg != null) {
						playImg.setVisibility(View.VISIBLE);
					}
				}else{
					if(playImg != null) {
						playImg.setVisibility(View.GONE);
					}
				}
				// A full-size photo is shown directly if its URL is already in the bUtils disk
				// cache or is itself an existing local file. Otherwise a download button showing
				// its size is offered.
				if(!TextUtils.isEmpty(info.getFullPhotoUrl())){
					File file = bUtils.getBitmapFileFromDiskCache(info.getFullPhotoUrl());
					final TextView tv = (TextView) itemView.findViewById(R.id.textview_download);
					final ImageView fullPhotoImg = (ImageView) itemView.findViewById(R.id.imageview_full_photo);
					if(file != null && file.exists()) {
						fragment_show_image.setVisibility(View.GONE);
						displayFullPhoto(fullPhotoImg,fragment_show_image, info.getFullPhotoUrl(), position,tv,progressBar);
					}else {
						File localFile = new File(info.getFullPhotoUrl());
						if(localFile.isFile() && localFile.exists()){
							fragment_show_image.setVisibility(View.GONE);
							displayFullPhoto(fullPhotoImg,fragment_show_image, info.getFullPhotoUrl(), position,tv,progressBar);
						}else {
							if (tv != null) {
								tv.setVisibility(View.VISIBLE);
								// The size comes from PhotoInfo and is formatted into the
								// localized "download original" string.
								tv.setText(String.format(mContext.getString(com.login.R.string.sDownloadOriginalPicture),FileUtils.getFormatSize(info.getFullPhotoSize())));
								tv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The label restarts at 0%, and displayFullPhoto's
										// progress callback then overwrites it as bytes arrive.
										tv.setText("0%");
										displayFullPhoto(fullPhotoImg, fragment_show_image, info.getFullPhotoUrl(), position, tv,progressBar);
									}
								});
							}
						}
					}
				}

                // Placeholder shown before the preview URL loads. The day or night variant follows
                // DateUtils.isDayNight.
                if (DateUtils.isDayNight()) {
                    fragment_show_image.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading));
                } else {
                    fragment_show_image.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_night));
                }

				Bitmap bitmap = getBitmapByPath(position);
				if (bitmap == null) {
					if(!TextUtils.isEmpty(info.getUrl())){
						// The video flag is taken from the play button's visibility set above, and
						// it chooses the fallback background after repeated failures.
						display(info.getUrl(), fragment_show_image, position,loadFailImg, bZoom,playImg.getVisibility()== View.VISIBLE,fragment_show_image_thumb);
					}
				} else {
					fragment_show_image.setImageBitmap(bitmap);
					if(bZoom){
						configImageView(fragment_show_image ,  position);
					}
				}
			}
			if(playImg != null) {
				playImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(position, playImg, progressBar);
					}
				});
			}

            // The flag is cleared after the first page is built, so auto play fires at most once
            // per setAutoPlayPosition call.
            if(isAutoPlay){
                if(autoPlayPosition == position){
                    playVideo(position, playImg, progressBar);
                }
                isAutoPlay = false;
            }

        }
        container.addView(itemView);
        return itemView;
    }
    
    public interface OnImageClickListener{
    	void imageClick(boolean isDoubleClick ,  int position,List<PhotoInfo> list);
    }
    
	public void setOnImageClickListener(
			OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

    public void setOnImageTouchListener(ImageTouchListener imageTouchListener) {
        this.imageTouchListener = imageTouchListener;
    }

	public void setCurrentPosition(int currentPosition){
		this.currentPosition = currentPosition;
	}

	public Bitmap getBitmapByPath(int position) {
		// Returns null both when the position was never cached and when the soft reference has
		// been cleared.
		SoftReference<Bitmap> SoftReference = imageCache.get(position);
		if (SoftReference == null) {
			return null;
		}
		return SoftReference.get();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private int limited = -1;
	public void setLimited(int limited){
		this.limited = limited;
	}
	
	/**
	 * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild the visible pages, and
	 * the retry logic in display relies on this.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

    /**
     * Decodes one local photo from its zip off the main thread and shows it in the thumbnail view.
     */
    class ImageDownloadTask extends AsyncTask<Long, Integer, Bitmap>{
		private ImageView imageView;
		private ImageView sourceImageView;
		private Long picId;
		private Integer position;
		private String path;
		private boolean bZoom;

		public ImageDownloadTask(ImageView imageView, Long picId, int position,  String path,ImageView sourceImageView,boolean zoom) {
			this.imageView=imageView;
			this.picId=picId;
			this.position=position;
			this.path = path;
			this.sourceImageView = sourceImageView;//大图view
			this.bZoom=zoom;
		}

		@Override
		protected Bitmap doInBackground(Long... p) {
			Bitmap bitmap = null;
			try {
                    // The varargs parameter is not read; the id comes from the constructor. The
                    // screen density is truncated to an int, so 2.75 becomes 2. Any exception
                    // leaves the result null.
                    bitmap = Tools.getZipPicByZipPath(picId, path, (int) SynoriaApplication.getInstance().getResources().getDisplayMetrics().density);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// setTag(long) boxes the id to a Long, so equals matches only when the view still
			// belongs to the same photo.
			if(imageView.getTag() != null && imageView.getTag().equals(picId)) {
				if (result != null) {
					imageView.setImageBitmap(result);
					addBitmapToCache(position, result);
				} else {
					// On a failed decode the thumbnail is hidden and the main view, which display
					// is filling from the network, is shown instead.
					imageView.setVisibility(View.GONE);
					sourceImageView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}


	/**
	 * set imageview Zoom
	 */
	public void configImageView(ImageView imageView , final int position){
		// A new PhotoViewAttacher is created on every call, including when display or
		// displayFullPhoto reconfigures the same view.
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ScaleType.FIT_XY);
		final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
		if(imageTouchListener!=null){
			attacher.setOnImageTouchListener(imageTouchListener);
		}
	    // With zoom enabled, a single tap on the picture closes the activity.
	    attacher.setOnViewTapListener(new OnViewTapListener() {
	        @Override
	        public void onViewTap(View view, float x, float y) {
	        	((BaseFragmentActivity)mContext).finish();
	        }
	    });

		// Pinching below the original size, for example to scale 0.8, closes the activity.
		attacher.setOnScaleChangeListener(new OnScaleChangeListener() {
            @Override
            public void scale(float scale) {
                if (scale<1.0f) {//缩放小于1关闭页面
					((BaseFragmentActivity)mContext).finish();
                }
            }
        });
	    // Offers the save dialog only when there is something local to save: a downloaded video
	    // file, or a cached bitmap for this position.
	    attacher.setOnLongClickListener(new OnLongClickListener() {
	    	
	        @Override
	        public boolean onLongClick(View v) {
	            boolean exit = false;
				final PhotoInfo info;
				final boolean isVideo;
				// Local zip photos have no PhotoInfo, so info stays null and they are always
				// treated as images.
				if (position < (m_localPhotoIds == null ? 0 : m_localPhotoIds.length)) {
					info = null;
					isVideo = false;
				}else {
					info =  linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
					if(!TextUtils.isEmpty(info.getVideoUrl())){
						isVideo=true;
					}else{
						isVideo=false;
					}

				}
				if(isVideo){
					String videoArg = info.getVideoUrl();
					// The local video name is the part of the URL after the last slash, matching
					// the name that downLoadVideo saves under.
					String path = Tools.getVideoPath(mContext) + videoArg.substring(videoArg.lastIndexOf("/") + 1);
					File file = new File(path);
					exit = file.exists();
				}else{
					exit = getBitmapByPath(position)==null?false:true;
				}
	            if(exit) {
	            	dialog = new PictureDialog(mContext);
	            	dialog.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							boolean isSuccess = false;
							if(!isVideo) {
								File imgFile = null;
								// The full-size photo's cached file is copied first because it
								// keeps the original bytes, and the file is named after the
								// current time in milliseconds.
								if (info != null && !TextUtils.isEmpty(info.getFullPhotoUrl())) {
									imgFile = bUtils.getBitmapFileFromDiskCache(info.getFullPhotoUrl());
									if (Tools.isFile(imgFile)) {
										isSuccess = FileUtils.saveImageOrVideo(imgFile, new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".jpg"));
									}
								}
								// If there is no full photo or the copy fails, the position's
								// cached bitmap is written out instead.
								if (!isSuccess) {
									Bitmap bdp = getBitmapByPath(position);
									isSuccess = FileUtils.saveBitmapToFile(mContext,FileUtils.getDCIMPath(), bdp, System.currentTimeMillis() + ".jpg");
								}
							}else{
								String videoArg = info.getVideoUrl();
								String videoPath = Tools.getVideoPath(mContext) + videoArg.substring(videoArg.lastIndexOf("/") + 1);
								try {
									File targetFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis() + ".mp4");
									// After the copy, a media scanner broadcast for the new file
									// makes the gallery list it.
									com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(videoPath),targetFile );
									//需要scan，手机才有视图
									Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(targetFile);
									scan_intent.setData(uri);
									mContext.sendBroadcast(scan_intent);
									isSuccess = true;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if(isSuccess){
								// The success message formats in a fixed folder string rather than
								// the result of getDCIMPath.
								String msg = String.format(SynoriaApplication.getInstance().getApplicationContext().getString(com.login.R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz");
								Tools.showToast(msg);
							}else{
								Tools.showToast(com.login.R.string.sFailed);
							}
							dialog.dismiss();
						}
					});
	            	dialog.show();
	            }
	        	// Returning false leaves the long press unconsumed, so other listeners still
	        	// receive it.
	        	return false;
	        }
	    });
	}


	/**
	 * Loads url into imageView, then re-decodes the disk-cached file with rotation. It is
	 * synchronized on the adapter, and every call flushes the bUtils cache first.
	 */
	public synchronized void display(String url,
			final ImageView imageView, final int position,
			 final ImageView loadFialImg, final boolean bZoom, final boolean isVideo,final ImageView fragment_show_image_thumb){
			bUtils.flushCache();
			final long startTime = System.currentTimeMillis();
			Tools.addDebuglogFile("start download url="+url+",networkInfo="+Tools.getNetworkInfo(),"HttpFile.txt");
			bUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					// Loading can complete without a disk file, for example when the bitmap came
					// from memory, and that case is handled like a failure.
					File imgFile = bUtils.getBitmapFileFromDiskCache(uri);
					if (imgFile != null) {
						Tools.addDebuglogFile("end download success url="+url+",use time="+(System.currentTimeMillis()-startTime)+"ms,size="+imgFile.length()+Tools.getNetworkInfo(),"HttpFile.txt");
						// The main view replaces the zip thumbnail only for pages that have one.
						if (fragment_show_image_thumb!=null ) {
							fragment_show_image_thumb.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}


						// The cached file is decoded at screen density into ARGB_8888, replacing
						// the bitmap the library delivered, so that the rotation below applies to
						// the full data.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDensity = Tools.getScreenDensity(mContext);
						options.inTargetDensity = options.inDensity;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inPurgeable = true;
						options.inInputShareable = true;
						try {
							FileInputStream fis = new FileInputStream(imgFile);
							try {
								bitmap = BitmapFactory.decodeStream(fis, null, options);
							} finally {
								try { fis.close(); } catch (IOException ignored) { }
							}
							int degree = com.synoria.utils.BitmapUtils.getBitmapDegree(imgFile.getAbsolutePath());
							//把图片旋转为正的方向
							if (degree > 0) {
								bitmap = com.synoria.utils.BitmapUtils.rotateBitmapByDegree(bitmap, degree);
							}
							container.setImageBitmap(bitmap);
							// The cached bitmap is what the long-press save writes for this
							// position.
							addBitmapToCache(position, bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (bZoom) {
							configImageView(imageView, position);
						}
					} else {
						try {
							// All cache layers for the URL are cleared so the retry fetches it
							// again rather than reusing a bad entry.
							bUtils.clearCache(uri);
							bUtils.clearDiskCache(uri);
							bUtils.clearMemoryCache(uri);
							// While the zip thumbnail is still visible the failure image stays
							// hidden, because the page already shows something.
							if (fragment_show_image_thumb!=null &&fragment_show_image_thumb.getVisibility() == View.VISIBLE) {

							} else {
								loadFialImg.setVisibility(View.VISIBLE);
							}
							// The first failure stores 1. Later failures add 1 while the count is
							// at most TYR_TIME, so with 5 the load runs seven times before the
							// fallback. Each retry rebuilds every page through
							// notifyDataSetChanged.
							if (failRecordMap.containsKey(url)) {
								int i = failRecordMap.get(url);
								if (i <= TYR_TIME) {
									failRecordMap.put(url, i + 1);
									notifyDataSetChanged();
								} else {
									// After the retries run out, a themed picture or video
									// background is shown, and the count is not reset, so later
									// failures come straight here.
									TypedArray typed = ThemeChangeLogic.getViewTyped((Activity) mContext);
									Drawable backgroud;
									if (!isVideo) {
										backgroud = typed.getDrawable(R.styleable.myView_poi_picture_bg);
										loadFialImg.setImageDrawable(backgroud);
									} else {
										backgroud = typed.getDrawable(R.styleable.myView_poi_video_bg);
										loadFialImg.setImageDrawable(backgroud);
									}
									typed.recycle();
									// Tapping the failure image rebuilds the pages, giving the URL
									// one more attempt.
									loadFialImg.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											notifyDataSetChanged();
										}
									});
								}

							} else {
								failRecordMap.put(url, 1);
								notifyDataSetChanged();
							}


						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
					super.onLoading(container, uri, config, total, current);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					// Same cleanup and retry counting as a completed load that has no disk file.
					Tools.addDebuglogFile("end download failed url="+url+",use time="+(System.currentTimeMillis()-startTime)+"ms,error msg="+uri+Tools.getNetworkInfo(),"HttpFile.txt");
					try {
						bUtils.clearCache(uri);
						bUtils.clearDiskCache(uri);
						bUtils.clearMemoryCache(uri);
						if (fragment_show_image_thumb!=null &&fragment_show_image_thumb.getVisibility() == View.VISIBLE) {

						} else {
							loadFialImg.setVisibility(View.VISIBLE);
						}
						if (failRecordMap.containsKey(url)) {
							int i = failRecordMap.get(url);
							if (i <= TYR_TIME) {
								failRecordMap.put(url, i + 1);
								notifyDataSetChanged();
							} else {
								TypedArray typed = ThemeChangeLogic.getViewTyped((Activity) mContext);
								Drawable backgroud;
								if (!isVideo) {
									backgroud = typed.getDrawable(R.styleable.myView_poi_picture_bg);
									loadFialImg.setImageDrawable(backgroud);
								} else {
									backgroud = typed.getDrawable(R.styleable.myView_poi_video_bg);
									loadFialImg.setImageDrawable(backgroud);
								}
								typed.recycle();
								loadFialImg.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										notifyDataSetChanged();
									}
								});
							}
						} else {
							failRecordMap.put(url, 1);
							notifyDataSetChanged();
						}
					}catch (Exception e){

					}
				}
			});
		}
	/**
	 * Downloads the full-size photo into imageView, hiding imageView2 when it arrives. downloadTv
	 * shows the progress, and downloadTv must not be null here.
	 */
	private void displayFullPhoto(final ImageView imageView,final ImageView imageView2, String url, final int position, final TextView downloadTv, final RoundProgressBar progressBar){
		final long startTime = System.currentTimeMillis();
		Tools.addDebuglogFile("start download url="+url+",networkInfo="+Tools.getNetworkInfo(),"HttpFile.txt");
		bUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				File imgFile = bUtils.getBitmapFileFromDiskCache(uri);
				Bitmap btm = null;
				if (imgFile  != null) {
					Tools.addDebuglogFile("end download success url="+url+",use time="+(System.currentTimeMillis()-startTime)+"ms,size="+imgFile.length()+Tools.getNetworkInfo(),"HttpFile.txt");
					// imageView2 is the preview view; it gives way to the full photo once the
					// photo is ready.
					if (imageView2 != null) {
						imageView2.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDensity = Tools.getScreenDensity(mContext);
					options.inTargetDensity = options.inDensity;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;
					try {
						FileInputStream fis = new FileInputStream(imgFile);
						try {
							btm = BitmapFactory.decodeStream(fis, null, options);
						} finally {
							try { fis.close(); } catch (IOException ignored) { }
						}
						int degree = com.synoria.utils.BitmapUtils.getBitmapDegree(imgFile.getAbsolutePath());

						if (degree > 0) {
							btm = com.synoria.utils.BitmapUtils.rotateBitmapByDegree(btm, degree);
						}
						container.setImageBitmap(btm);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Zoom is configured here regardless of bZoom.
					configImageView(imageView, position);
					// The "finished" text is set and then hidden at once, so the label is gone
					// once the photo shows.
					downloadTv.setText(mContext.getResources().getString(com.login.R.string.sDownload)+mContext.getResources().getString(com.login.R.string.sFinish));
					downloadTv.setVisibility(View.GONE);
				} else {
					Debuglog.i("devtag","fial1");
					try {
						bUtils.clearCache(uri);
						bUtils.clearDiskCache(uri);
						bUtils.clearMemoryCache(uri);
						// A load without a disk file is reported as failed, and unlike display it
						// is not retried.
						Tools.showToast(com.login.R.string.sFailed);
					}catch (Exception e){

					}
				}
			}

			@Override
			public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
				super.onLoading(container, uri, config, total, current);
				NumberFormat numberFormat = NumberFormat.getPercentInstance();
				//保留小数位数
				numberFormat.setMinimumFractionDigits(0);
				// For example, 512 of 2048 bytes gives 0.25, which the percent format shows as
				// 25%.
				float percent = (float)current/total;
				Debuglog.i("@@@",current + "," +total +"百分比"+ numberFormat.format(percent));
				downloadTv.setText(numberFormat.format(percent));
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				Tools.addDebuglogFile("end download failed url="+url+",use time="+(System.currentTimeMillis()-startTime)+"ms,error msg="+uri+Tools.getNetworkInfo(),"HttpFile.txt");
				try {
					bUtils.clearCache(uri);
					bUtils.clearDiskCache(uri);
					bUtils.clearMemoryCache(uri);
					Tools.showToast(com.login.R.string.sFailed);
					// The download label is shown again so the user can tap it to retry.
					downloadTv.setVisibility(View.VISIBLE);
				}catch (Exception e){

				}
			}
		});
	}
	public  void recycleView(){

	}

	/**
	 * The video listener is notified before the URL is checked, so it runs even for entries that
	 * have no video.
	 */
	private void playVideo(final int position, final ImageView playImg , final RoundProgressBar progressBar){
		final PhotoInfo info =  linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
		if(onVideoPlayListener != null) onVideoPlayListener.play();
		if(TextUtils.isEmpty(info.getVideoUrl())){
			return;
		}
		downLoadVideo(position, playImg, progressBar,info, info.getVideoUrl());
	}

	private void downLoadVideo(final int position, final ImageView playImg, final RoundProgressBar progressBar, final PhotoInfo info, String viewUrl){
		// After a download, info holds the local file path, so later taps start playback directly,
		// provided the page is current.
		if(new File(viewUrl).isFile()){
			if(position == currentPosition){
				enterVideoPlayer(viewUrl, info.getUrl());
			}
		}else {
			String videoArg = info.getVideoUrl();
			// For example, a URL ending in /v/clip.mp4 maps to the video folder plus clip.mp4.
			String path = Tools.getVideoPath(mContext) + videoArg.substring(videoArg.lastIndexOf("/") + 1);
			if(new File(path).exists()){
				if(position == currentPosition){
					enterVideoPlayer(path,info.getUrl());
				}

			}else {
				playImg.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				// The bar starts at 4 of 100 so that some progress shows before the first byte
				// count arrives.
				progressBar.setProgress(4);
				HttpUtils httpUtils = new HttpUtils();
				final long startTime = System.currentTimeMillis();
				final String urlPath = path;
				Tools.addDebuglogFile("start download url=" + info.getVideoUrl()+",networkInfo="+Tools.getNetworkInfo(), "HttpFile.txt");
				// The file is written under a "flag" suffix and renamed only on success, so a
				// partial download never passes the exists check above.
				httpUtils.download(info.getVideoUrl(), path + "flag", true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						try {
							File file = new File(urlPath + "flag");
							Tools.addDebuglogFile("end download success url=" + info.getVideoUrl() + ",use time=" + (System.currentTimeMillis() - startTime) + "ms,size=" + file.length()+Tools.getNetworkInfo(), "HttpFile.txt");
							file.renameTo(new File(urlPath));
							// When the activity is gone or not resumed, the method returns here
							// without launching, and it also skips updating info and the chat
							// record.
							if(mContext == null){
								return;
							}
							Activity activity = (Activity) mContext;
							if(activity instanceof BaseActivity){
								if(!((BaseActivity)activity).isResume()){
									return;
								}
							}else if(activity instanceof BaseFragmentActivity){
								if(!((BaseFragmentActivity)activity).isResume()){
									return;
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}

						// The player opens only if the user is still on this page. Otherwise the
						// play button comes back.
						if(position == currentPosition){
							enterVideoPlayer(urlPath,info.getUrl());
						}else {
							try {
								progressBar.setVisibility(View.GONE);
								playImg.setVisibility(View.VISIBLE);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						// Pointing info at the local file lets the next tap take the local-file
						// branch.
						info.setVideoUrl(urlPath);
						updataMsg(info.getMsgId(),urlPath);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						try {
							progressBar.setVisibility(View.VISIBLE);
							// The bar switches to kilobytes after 4 percent. For example, 102400
							// of 2048000 bytes gives 0.05, so max becomes 2000 and progress 100.
							if ((float)current*1.0f/(float)total > 0.04) {
								progressBar.setMax((int) total / 1024);
								progressBar.setProgress((int) current / 1024);
							}
							// When the byte counts meet, the bar is replaced by the play button
							// before onSuccess runs.
							if (total == current) {
								progressBar.setVisibility(View.GONE);
								playImg.setVisibility(View.VISIBLE);

							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Tools.addDebuglogFile("end download failed url=" + info.getVideoUrl() + ",use time=" + (System.currentTimeMillis() - startTime) + "ms,error msg=" + e.getMessage()+Tools.getNetworkInfo(), "HttpFile.txt");
						// On failure the play button returns, so another tap starts a fresh
						// download.
						playImg.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						Tools.showToast(com.login.R.string.download_failed_try_again);
					}
				});
			}
		}
	}

	private void enterVideoPlayer(String path ,String url){
		Intent intent = new Intent(mContext,JzVideoPlayerActivity.class);
		JzVideoPlayerActivity jzVideoPlayerActivity = new JzVideoPlayerActivity();
		// The player receives the local video path and the preview image URL under the keys "path"
		// and "imgUrl".
		intent.putExtra("path", path);
		intent.putExtra("imgUrl",url);
		mContext.startActivity(intent);
	}
	private void updataMsg(int msgId, String newPath){
		// The chat message is updated only when the gallery was opened from chat in
		// ImgPreviewActivity. It records the local path and sets downLoadMode to 1.
		if(mContext instanceof ImgPreviewActivity){
			String from = ((ImgPreviewActivity) mContext).getFrom();
			if(from!=null&& "chat".equals(from)){
				BaseChatMsgBean msg = ImDb.getMsgBeanById(msgId);
				if(msg!=null){
					msg.mediaNativePath = newPath;
					msg.downLoadMode = 1;
					ImDb.updateChatMsg(msg);
				}
			}
		}
	}
	private OnVideoPlayListener onVideoPlayListener;
	public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener) {
		this.onVideoPlayListener = onVideoPlayListener;
	}

	/**
	 * Only the most recently created save dialog is adjusted, and only if one has been shown.
	 */
	public void switchScreen() {
		if(dialog != null) {
			dialog.setWindow();
		}
	}

	public interface OnVideoPlayListener{
		public void play();
	}
}
