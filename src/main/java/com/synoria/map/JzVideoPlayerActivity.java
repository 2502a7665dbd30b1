/*
 * Plays the video named by the "path" extra at once in a JZVideo player, with the "imgUrl" extra
 * loaded by Glide as its thumbnail. A long press on the video opens a dialog. Its button copies
 * the cached local copy of the video into the DCIM folder under a millisecond-timestamp .mp4 name,
 * asks the media scanner to index it and reports the result in a toast. Playback is released on
 * pause, and back presses go to the player first.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PictureDialog;
import com.synoria.worldlist.R;

import java.io.File;
import java.io.IOException;

public class JzVideoPlayerActivity extends BaseActivity
{
    private JzvdStd jzvdStd;
    private LinearLayout ll_videoPlayer;
    private PictureDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jz_video_player);
        jzvdStd = findViewById(R.id.jz_video);
        ll_videoPlayer = findViewById(R.id.ll_videoPlayer);
        String urlPath = getIntent().getStringExtra("path");
        String imgUrl = getIntent().getStringExtra("imgUrl");
        // A single space is passed as the title.
        jzvdStd.setUp(urlPath, " ");
        Glide.with(this).load(imgUrl).into(jzvdStd.thumbImageView);
        jzvdStd.startVideo();
        jzvdStd.backButton.setVisibility(View.VISIBLE);
        jzvdStd.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = new PictureDialog(this);
        jzvdStd.textureViewContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoPath = Tools.getVideoPath(JzVideoPlayerActivity.this);
                        // The cached file is the video directory plus the URL's last path segment;
                        // for example, a URL ending in /a/clip.mp4 gives videoPath + "clip.mp4".
                        File file = new File(videoPath+urlPath.substring(urlPath.lastIndexOf("/") + 1));
                        // Becomes true only after the copy and the scan broadcast both complete;
                        // an IOException leaves it false and the failure toast is shown.
                        boolean iSSaveSuccess =false;
                        try
                        {
                            File dcimFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".mp4");
                            com.synoria.worldlist.cityinfo.FileUtils.copyFile(file,dcimFile);
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(dcimFile));
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            sendBroadcast(scanIntent);
                            iSSaveSuccess =true;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        if(iSSaveSuccess){
                            Context context = SynoriaApplication.getInstance().getApplicationContext();
                            Tools.showToast(String.format(context.getString(com.login.R.string.sSavedSusscess),"/storage/emulated/0/DCIM/boobuz"));
                        }else{

                            Tools.showToast(com.login.R.string.sFailed);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press so no ordinary click follows.
                return true;
            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops and releases every JZVideo player whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, for example to leave full screen; the activity
        // closes only when the player reports it did not handle it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


}
