/*
 * Plays the video named by the "VideoPath" extra with standard media controls, starting at once.
 * An optional delete button reports a delete request back to the caller.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanrevia.xianblcsgl.R;

//播放视频："VideoPath"为本地文件或网络地址；"isDelect"为0时不能删除，删除时返回RESULT_OK和一个Intent
public class VidoDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vido_display);
        VideoView videoView = findViewById(R.id.video_play);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
        videoView.start();
        findViewById(R.id.back_button_invideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View delete = findViewById(R.id.video_delete);
        // A missing "isDelect" extra defaults to 1, so the delete button shows unless the caller
        // passes 0.
        if (getIntent().getIntExtra("isDelect", 1) == 0) {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result Intent is empty, so the caller learns only that a delete was asked
                // for, not which video.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
