/*
 * Plays a GIF resource full screen and closes on any tap on the surrounding layout. The resource
 * id comes from the "resId" extra. If that extra is absent it defaults to 0, and that value is
 * still passed to MyGifView.setMovieResource.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.chat.views.MyGifView;
import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

public class ShowGifViewActivity extends BaseActivity {
    private LinearLayout linearlayout;
    private MyGifView gif;
    private Intent intent;
    private Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_gif);
        linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
        gif = (MyGifView)findViewById(R.id.my_gif_view);
        intent = getIntent();
        int gifId = intent.getIntExtra("resId", 0);
        gif.setMovieResource(gifId);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowGifViewActivity.this.finish();
            }
        });
    }
}
