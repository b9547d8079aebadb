/*
 * Records camera video into an MP4 on external storage and returns its path as "VideoPath". One
 * button toggles between startRecord and stopRecord according to status. release frees the
 * recorder and the camera and marks status RELEASED. It runs after a failed start, after stopping,
 * and on pause during recording. Only a file with data is returned; an empty take is reported, and
 * the user can record again.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.RecorderStatus;

import java.io.File;

//用相机录制视频到文件，录制完成后以"VideoPath"返回文件路径
public class RecordVideoActivity extends AppCompatActivity {
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Only RECORDING turns a tap into a stop; every other state starts a new recording.
     */
    private RecorderStatus status = RecorderStatus.INITIAL;
    private SurfaceHolder holder;
    private Button record_bt;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        holder = ((SurfaceView) findViewById(R.id.record_surface)).getHolder();
        record_bt = findViewById(R.id.record_button);
        record_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == RecorderStatus.RECORDING) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        // Recording starts only on a tap, and a refused permission closes the screen.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "没有相机权限，无法录像！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startRecord() {
        try {
            // The camera must be unlocked before setCamera so that MediaRecorder can take control
            // of it.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: source, output format, encoder, then size, bit rate
            // and output file, then prepare and start. Any other order throws
            // IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(640, 480);
            // 2 * 1024 * 1024 gives 2,097,152 bits per second.
            recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            recorder.setOrientationHint(90);
            recorder.setPreviewDisplay(holder.getSurface());
            // The current time in milliseconds gives each take its own file name.
            videoFile = new File(Environment.getExternalStorageDirectory(), "mtpb" + System.currentTimeMillis() + ".mp4");
            recorder.setOutputFile(videoFile.getPath());
            recorder.prepare();
            status = RecorderStatus.INITIALIZED;
            recorder.start();
            status = RecorderStatus.RECORDING;
            record_bt.setText("停止录制");
        } catch (Exception e) {
            release();
            Toast.makeText(this, "无法启动录像！", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) { //录制时间过短时没有数据
            // Once the file is deleted, length() returns 0 and the check below shows the retry
            // message.
            videoFile.delete();
        }
        // Runs even after a failed stop, so the camera and recorder are not kept.
        release();
        record_bt.setText("开始录制");
        // length() is 0 both for a deleted file and for an empty one, so either case asks for a
        // new recording.
        if (videoFile.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("VideoPath", videoFile.getPath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, "录制失败，请重新录制！", Toast.LENGTH_SHORT).show();
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Set even when nothing was open, so the next tap always starts a fresh recording.
        status = RecorderStatus.RELEASED;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (status == RecorderStatus.RECORDING) { //离开界面时放弃未完成的录制
            release();
            // The unfinished take is deleted rather than returned, and the button goes back to
            // start.
            videoFile.delete();
            record_bt.setText("开始录制");
        }
    }
}
