/*
 * Collects a shop-sign application: a plaque name, a located address, a contact person and phone,
 * and eight sets of document photos, then hands them on to a second step. Each of the eight upload
 * buttons and thumbnails writes a slot number 1–8 into clickPos before starting another screen,
 * and onActivityResult later uses that same field to decide which photo list to change. Photos
 * arrive by three routes, the gallery selector, the camera, and a viewer that returns an edited
 * list, and each is merged into the slot's list before the slot's thumbnail is redrawn. When every
 * field and list passes validation, the values are copied into the static mtpb object and the next
 * screen is started. If that screen returns success, this one returns success to its caller and
 * closes.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.Mtpb;
import com.lanrevia.xianblcsgl.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen state lives only in this activity's fields, so closing it through the leave dialog drops
 * everything typed or picked here.
 */
public class ApplyDoorPalaqueActivity extends AppCompatActivity {
    private ImageView back_button;
    private EditText show_location;
    private TextView ok_location;
    private RelativeLayout location;
    private Button next_step;

    //添加图片
    private Button upload_imag1, upload_imag2, upload_imag3, upload_imag4, upload_imag5, upload_imag6, upload_imag7, upload_imag8;
    /**
     * Count labels exist only for slots 1, 3 and 4, so updateShowExample writes a "共N张" total only
     * for those slots.
     */
    private TextView upload_imag1_num, upload_imag3_num, upload_imag4_num;
    //拍照、相册请求码及所需权限
    private static final int REQUEST_CODE_SELECT_IMG = 100;
    /**
     * Request codes keep the four kinds of result apart in onActivityResult; the location picker
     * uses the bare code 1.
     */
    private static final int REQUEST_CODE_CAMERA_IMG = 101;
    private static final int REQUEST_CODE_DELETE_IMG = 102;
    private static final int REQUEST_CODE_APPLY = 120;
    /**
     * Index 2 is the camera permission, which is the only one checked before taking a photo, but
     * all three entries are requested together when it is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Per-slot photo limits indexed by clickPos, so index 0 is a placeholder that gives a limit of
     * 0; for example, slot 4 allows 6 photos and slots 2 and 5–8 allow 1 each.
     */
    private static int[] MAXSIZE = {0, 5, 1, 3, 6, 1, 1, 1, 1};
    //照相时候存储名称
    private String PhotoTime;

    /**
     * One list of image file paths per document slot, photos1 for slot 1 through photos8 for slot
     * 8; each must hold at least one path before the form can go to the next step.
     */
    private ArrayList<String> photos1 = new ArrayList<>();
    private ArrayList<String> photos2 = new ArrayList<>();
    private ArrayList<String> photos3 = new ArrayList<>();
    private ArrayList<String> photos4 = new ArrayList<>();
    private ArrayList<String> photos5 = new ArrayList<>();
    private ArrayList<String> photos6 = new ArrayList<>();
    private ArrayList<String> photos7 = new ArrayList<>();
    private ArrayList<String> photos8 = new ArrayList<>();
    /**
     * Slot (1–8) that the user last touched; it is set before any picker, camera or viewer starts,
     * so the result handlers work on whichever slot was clicked most recently.
     */
    private int clickPos;

    /**
     * Each show_example button opens a sample picture for its slot, and each imag_show view is
     * that slot's thumbnail, which also opens the slot's photos for review.
     */
    private Button show_example1, show_example2, show_example3, show_example4, show_example5, show_example6, show_example7, show_example8;
    private ImageView imag_show1, imag_show2, imag_show3, imag_show4, imag_show5, imag_show6, imag_show7, imag_show8;
    /**
     * Public and static so that NextApplyDoorPalaqueActivity can read the data collected here; it
     * is replaced by a new object on every successful press of next step.
     */
    public static Mtpb mtpb;

    private EditText input_door_name, input_people, input_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_door_palaque);
        initView();

        //放宽VmPolicy，使相机可以使用file:// Uri
        if (Build.VERSION.SDK_INT >= 23) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogShowLeave();
            }
        });

        // Checks run in a fixed order and stop at the first failure, so only one toast appears per
        // tap: the text fields first, then the location, then the phone format, then photo slots 1
        // to 8.
        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText().toString() gives a String, and an empty string counts as missing.
                if (input_door_name.getText().toString() == null || "".equals(input_door_name.getText().toString())) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "请输入牌匾名称！", Toast.LENGTH_SHORT).show();
                } else if (ok_location.getText().toString().equals("点击定位")) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "请先定位", Toast.LENGTH_LONG).show();
                } else if (show_location.getText().toString() == null || "".equals(show_location.getText().toString())) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "请输入详细地址！", Toast.LENGTH_SHORT).show();
                } else if (input_people.getText().toString() == null || "".equals(input_people.getText().toString())) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "请输入联系人！", Toast.LENGTH_SHORT).show();
                } else if (input_phone.getText().toString() == null || "".equals(input_phone.getText().toString())) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
                } else {
                    // The phone format check is borrowed from FeedbackActivity.isMobile, so
                    // changing that method also changes what this form accepts.
                    if (!FeedbackActivity.isMobile(input_phone.getText().toString())) {               //判断联系电话是否正确
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请输入正确的联系电话！", Toast.LENGTH_SHORT).show();

                    } else if (photos1.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传经办人身份证明！", Toast.LENGTH_SHORT).show();
                    } else if (photos2.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传门头牌匾效果图！", Toast.LENGTH_SHORT).show();
                    } else if (photos3.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传设立许可证明！", Toast.LENGTH_SHORT).show();
                    } else if (photos4.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传房屋租赁合同！", Toast.LENGTH_SHORT).show();
                    } else if (photos5.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传卫生许可证！", Toast.LENGTH_SHORT).show();
                    } else if (photos6.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传商标注册证！", Toast.LENGTH_SHORT).show();
                    } else if (photos7.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传书面申请！", Toast.LENGTH_SHORT).show();
                    } else if (photos8.size() == 0) {
                        Toast.makeText(ApplyDoorPalaqueActivity.this, "请上传物业设置证明！！", Toast.LENGTH_SHORT).show();
                    } else {
                        //创建Mtpb对象，将已填写的数据临时保存在类中，供下一步使用
                        mtpb = new Mtpb();
                        // The setters receive the photo list objects themselves, not copies made
                        // here.
                        mtpb.setMtpb_name(input_door_name.getText().toString());
                        mtpb.setMtpb_shop_address(show_location.getText().toString());
                        mtpb.setMtpb_contact_people(input_people.getText().toString());
                        mtpb.setMtpb_contact_number((input_phone.getText().toString()));
                        mtpb.setMtpb_commision_file(photos1);
                        mtpb.setMtpb_effect_img(photos2);
                        mtpb.setMtpb_shop_business_license(photos3);
                        mtpb.setMtpb_house_rental_contract(photos4);
                        mtpb.setMtpb_shop_hygienic_license(photos5);
                        mtpb.setMtpb_left_neighbor_size(photos6);
                        mtpb.setMtpb_right_neighbor_size(photos7);
                        mtpb.setMtpb_construction_commitment(photos8);
                        // Started for a result with REQUEST_CODE_APPLY so that success on the next
                        // screen can close this one as well.
                        Intent intent = new Intent(getApplicationContext(), NextApplyDoorPalaqueActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_APPLY);
                    }
                }


            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplyDoorPalaqueActivity.this, GetDoorGarbageLocationActivity.class);
                // Code 1 routes the picker's result to the first branch of onActivityResult, which
                // reads the "location" extra.
                startActivityForResult(intent, 1);
            }
        });

        show_example1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                // The "No" extra is a string from "1" to "8" that matches the slot number, and
                // PictureDisplayActivity uses it to choose which sample to show.
                intent.putExtra("No", "1");
                startActivity(intent);
            }
        });
        show_example2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "2");
                startActivity(intent);
            }
        });
        show_example3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "3");
                startActivity(intent);
            }
        });
        show_example4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "4");
                startActivity(intent);
            }
        });
        show_example5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "5");
                startActivity(intent);
            }
        });
        show_example6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "6");
                startActivity(intent);
            }
        });
        show_example7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "7");
                startActivity(intent);
            }
        });
        show_example8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "8");
                startActivity(intent);
            }
        });


        imag_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickPos is set even when the slot is empty, so a later result is still applied
                // to this slot; with no photos the tap opens nothing.
                clickPos = 1;
                if (!photos1.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    // The viewer gets the slot's current list and, on RESULT_OK, returns a list
                    // under the same "photos" key, which deletePhoto puts in place of this one.
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }

            }
        });

        imag_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 2;
                if (!photos2.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos2);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 3;
                if (!photos3.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos3);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 4;
                if (!photos4.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos4);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 5;
                if (!photos5.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos5);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 6;
                if (!photos6.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos6);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 7;
                if (!photos7.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos7);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 8;
                if (!photos8.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos8);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        upload_imag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 1;
                // When the slot is already full, a toast states the limit instead of opening the
                // chooser; for example, slot 2 (limit 1) holding one photo gives SurplusSize() ==
                // 0.
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 2;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 3;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 4;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 5;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 6;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 7;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        upload_imag8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 8;
                if (SurplusSize() == 0) {
                    Toast.makeText(ApplyDoorPalaqueActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
    }

    /**
     * Binds every widget from the layout; onCreate calls it before attaching any listener, because
     * the listeners dereference these fields.
     */
    private void initView() {
        location = (RelativeLayout) findViewById(R.id.door_replace);
        next_step = (Button) findViewById(R.id.confirm_next);
        back_button = (ImageView) findViewById(R.id.back_button_inapplyindoorpalaque);
        ok_location = (TextView) findViewById(R.id.ok_getlocation_door);
        show_location = (EditText) findViewById(R.id.input_location);
        input_door_name = (EditText) findViewById(R.id.input_door_name);
        input_people = (EditText) findViewById(R.id.input_people);
        input_phone = (EditText) findViewById(R.id.input_phone);

        show_example1 = (Button) findViewById(R.id.show_example1);
        show_example2 = (Button) findViewById(R.id.show_example2);
        show_example3 = (Button) findViewById(R.id.show_example3);
        show_example4 = (Button) findViewById(R.id.show_example4);
        show_example5 = (Button) findViewById(R.id.show_example5);
        show_example6 = (Button) findViewById(R.id.show_example6);
        show_example7 = (Button) findViewById(R.id.show_example7);
        show_example8 = (Button) findViewById(R.id.show_example8);

        imag_show1 = (ImageView) findViewById(R.id.imag_show1);
        imag_show2 = (ImageView) findViewById(R.id.imag_show2);
        imag_show3 = (ImageView) findViewById(R.id.imag_show3);
        imag_show4 = (ImageView) findViewById(R.id.imag_show4);
        imag_show5 = (ImageView) findViewById(R.id.imag_show5);
        imag_show6 = (ImageView) findViewById(R.id.imag_show6);
        imag_show7 = (ImageView) findViewById(R.id.imag_show7);
        imag_show8 = (ImageView) findViewById(R.id.imag_show8);

        upload_imag1 = (Button) findViewById(R.id.upload_imag1);
        upload_imag2 = (Button) findViewById(R.id.upload_imag2);
        upload_imag3 = (Button) findViewById(R.id.upload_imag3);
        upload_imag4 = (Button) findViewById(R.id.upload_imag4);
        upload_imag5 = (Button) findViewById(R.id.upload_imag5);
        upload_imag6 = (Button) findViewById(R.id.upload_imag6);
        upload_imag7 = (Button) findViewById(R.id.upload_imag7);
        upload_imag8 = (Button) findViewById(R.id.upload_imag8);

        upload_imag1_num = (TextView) findViewById(R.id.upload_imag1_num);
        upload_imag3_num = (TextView) findViewById(R.id.upload_imag3_num);
        upload_imag4_num = (TextView) findViewById(R.id.upload_imag4_num);
    }


    /**
     * Back goes through the same confirmation dialog as the back icon instead of closing straight
     * away.
     */
    @Override
    public void onBackPressed() {
        DialogShowLeave();
    }


    private void DialogShowLeave() {
        // The dialog cannot be cancelled, so the user has to pick a button: the negative one only
        // dismisses it, and the positive one finishes the activity and discards the form.
        new AlertDialog.Builder(ApplyDoorPalaqueActivity.this).setTitle("温馨提示").setMessage("退出此界面，您填写的信息将会被清除！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }


    //处理定位、选图、拍照、查看图片和提交的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker, camera or viewer leaves every
        // list and label as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Code 1 is the location picker: its text fills the address field, and the status
                // label is set to "已定位", which unlocks the location check in next step.
                String location = data.getStringExtra("location");
                show_location.setText(location);
                ok_location.setText("已定位");
            } else if (requestCode == REQUEST_CODE_SELECT_IMG) {
                // The selector's result Intent carries the chosen paths; they are merged into the
                // clicked slot and its thumbnail is refreshed.
                if (data != null) {
                    selectorPhoto(data);
                    updateShowExample();
                }
                // This early return means super.onActivityResult is not reached for gallery
                // results, unlike the other branches.
                return;
            } else if (requestCode == REQUEST_CODE_CAMERA_IMG) {
                // A camera result is handled without reading data, because the image was written
                // to the file named in toCamera; addCamera rebuilds that same path from PhotoTime.
                addCamera();
                updateShowExample();
            } else if (requestCode == REQUEST_CODE_DELETE_IMG) {
                if (data != null) {
                    // The viewer returns the slot's whole list after any removals, so the old list
                    // is replaced rather than trimmed.
                    deletePhoto(data);
                    updateShowExample();
                }
            } else if (requestCode == REQUEST_CODE_APPLY) { //提交成功后，关闭当前活动
                // Passes RESULT_OK back to whoever started this screen and finishes, so after a
                // completed submission both steps close.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 照相后添加照片
     */
    private void addCamera() {
        // Builds the same path that toCamera passed to the camera, "mtpb" + PhotoTime + ".jpg" in
        // the external storage root, so PhotoTime must still hold the value set by the latest
        // toCamera call.
        File tempFile = new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg");
        // The path goes into the list for the slot held in clickPos; a clickPos outside 1–8 adds
        // it nowhere.
        switch (clickPos) {
            case 1:
                photos1.add(tempFile.getPath());
                break;
            case 2:
                photos2.add(tempFile.getPath());
                break;
            case 3:
                photos3.add(tempFile.getPath());
                break;
            case 4:
                photos4.add(tempFile.getPath());
                break;
            case 5:
                photos5.add(tempFile.getPath());
                break;
            case 6:
                photos6.add(tempFile.getPath());
                break;
            case 7:
                photos7.add(tempFile.getPath());
                break;
            case 8:
                photos8.add(tempFile.getPath());
                break;
        }
    }

    /**
     * Each case swaps the field for the list returned by the viewer, so the list handed to the
     * viewer earlier is no longer used by this slot.
     */
    private void deletePhoto(Intent data) {
        switch (clickPos) {
            case 1:
                photos1 = data.getStringArrayListExtra("photos");
                break;
            case 2:
                photos2 = data.getStringArrayListExtra("photos");
                break;
            case 3:
                photos3 = data.getStringArrayListExtra("photos");
                break;
            case 4:
                photos4 = data.getStringArrayListExtra("photos");
                break;
            case 5:
                photos5 = data.getStringArrayListExtra("photos");
                break;
            case 6:
                photos6 = data.getStringArrayListExtra("photos");
                break;
            case 7:
                photos7 = data.getStringArrayListExtra("photos");
                break;
            case 8:
                photos8 = data.getStringArrayListExtra("photos");
                break;
        }
    }

    /**
     * addAll appends to the paths already in the slot; the selector was capped at SurplusSize(),
     * so the total stays within MAXSIZE, for example 2 existing plus at most 4 new in slot 4.
     */
    private void selectorPhoto(Intent data) {
        switch (clickPos) {
            case 1:
                photos1.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 2:
                photos2.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 3:
                photos3.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 4:
                photos4.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 5:
                photos5.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 6:
                photos6.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 7:
                photos7.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 8:
                photos8.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
        }
    }

    /**
     * Redraws only the slot in clickPos: if the list has photos, its first path is loaded into the
     * thumbnail with Glide, otherwise the slot's built-in example drawable is shown again.
     */
    private void updateShowExample() {
        switch (clickPos) {
            case 1:
                if (!photos1.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(imag_show1);
                } else {
                    imag_show1.setImageResource(R.drawable.example1);
                }
                // For example, after picking two photos into an empty slot 1 the label reads
                // "共2张".
                upload_imag1_num.setText("共" + photos1.size() + "张");
                break;
            case 2:
                if (!photos2.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos2.get(0)).into(imag_show2);
                } else {
                    imag_show2.setImageResource(R.drawable.example2);
                }
                break;
            case 3:
                if (!photos3.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos3.get(0)).into(imag_show3);
                } else {
                    imag_show3.setImageResource(R.drawable.example3);
                }
                upload_imag3_num.setText("共" + photos3.size() + "张");
                break;

            case 4:
                if (!photos4.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos4.get(0)).into(imag_show4);
                } else {
                    imag_show4.setImageResource(R.drawable.example4);
                }
                upload_imag4_num.setText("共" + photos4.size() + "张");
                break;
            case 5:
                if (!photos5.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos5.get(0)).into(imag_show5);
                } else {
                    imag_show5.setImageResource(R.drawable.example5);
                }
                break;
            case 6:
                if (!photos6.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos6.get(0)).into(imag_show6);
                } else {
                    imag_show6.setImageResource(R.drawable.example6);
                }
                break;
            case 7:
                if (!photos7.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos7.get(0)).into(imag_show7);
                } else {
                    imag_show7.setImageResource(R.drawable.example7);
                }
                break;
            case 8:
                if (!photos8.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos8.get(0)).into(imag_show8);
                } else {
                    imag_show8.setImageResource(R.drawable.example8);
                }
                break;
        }

    }

    //选择图片上传
    void add_picture() {
        // The item index decides the route: 0 is the gallery and 1 is the camera.
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(ApplyDoorPalaqueActivity.this).setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 1) {// 点击拍照
                            //调用照相前，动态申请照相权限
                            if (verifyPermissions(ApplyDoorPalaqueActivity.this, PERMISSIONS_STORAGE[2]) == 0) {
                                // Request code 3 asks for all three permissions; this branch does
                                // not call toCamera itself, so no camera is opened on this tap.
                                ActivityCompat.requestPermissions(ApplyDoorPalaqueActivity.this, PERMISSIONS_STORAGE, 3);
                            } else {
                                toCamera();
                            }
                        } else {
                            toPicture(); // 选择相册
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * 调用相机拍照
     */
    private void toCamera() {
        // The current millisecond timestamp makes the file name unique per capture and is kept in
        // a field so that addCamera can find the file once the camera returns.
        PhotoTime = String.valueOf(System.currentTimeMillis());
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg"));
        // EXTRA_OUTPUT tells the camera app to write the full image to this file, which is why the
        // result Intent is not needed to locate the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_IMG);//第二个参数用于onActivityResult中判断

        Log.d("tttttttttttt", "跳转相机成功");
    }

    /**
     * 调用相册图片选择
     */
    private void toPicture() {
        // The selector's cap is the number of free places left in the current slot, so the user
        // cannot pick more photos than MAXSIZE allows.
        int size = SurplusSize();
        if (size == 0) {
            Toast.makeText(this, "您最多可以" + MAXSIZE[clickPos] + "张选择图片", Toast.LENGTH_LONG);
        } else {
            // The selector is set for multiple choice and also shows its own camera entry; its
            // chosen paths come back under ImageSelector.SELECT_RESULT with
            // REQUEST_CODE_SELECT_IMG.
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(false)
                    .setMaxSelectCount(size)
                    .start(ApplyDoorPalaqueActivity.this, REQUEST_CODE_SELECT_IMG);
        }
    }

    /**
     * 查看剩余的相册选择图片数量
     */
    private int SurplusSize() {
        // Looks up the slot's limit, then subtracts the number of photos the slot holds: slot 3
        // (limit 3) with one photo returns 2.
        int maxSize = MAXSIZE[clickPos];
        int size = 0;
        // A clickPos outside 1–8 leaves size at 0; with clickPos 0, MAXSIZE[0] is 0, so the result
        // is 0 and no picker opens.
        switch (clickPos) {
            case 1:
                size = photos1.size();
                break;
            case 2:
                size = photos2.size();
                break;
            case 3:
                size = photos3.size();
                break;
            case 4:
                size = photos4.size();
                break;
            case 5:
                size = photos5.size();
                break;
            case 6:
                size = photos6.size();
                break;
            case 7:
                size = photos7.size();
                break;
            case 8:
                size = photos8.size();
                break;
        }
        // Callers treat only 0 as "full"; the lists are filled only through the capped selector
        // and the limit checks, so the value is expected not to go below 0.
        return maxSize - size;
    }

    /**
     * 判断是否已获得指定权限
     *
     * @param activity
     * @param permission
     * @return 已获得返回1，否则返回0
     */
    public int verifyPermissions(Activity activity, String permission) {
        // checkSelfPermission gives PERMISSION_GRANTED or a denied value, and this method turns
        // that into 1 or 0 for add_picture to compare against 0.
        int permissions = ActivityCompat.checkSelfPermission(activity, permission);
        if (permissions == PackageManager.PERMISSION_GRANTED) {
            Log.d("t", "已经同意权限");
            return 1;
        } else {
            Log.d("t", "没有同意权限");
            return 0;
        }
    }
}
