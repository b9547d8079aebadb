/*
 * Shows a list of image paths or URLs, passed in the "photos" extra, as swipeable pages that open
 * at the "position" extra, with a page counter and an optional delete button. The pager adapter
 * reads the shared photos list directly, so removing an entry and calling notifyDataSetChanged is
 * enough to rebuild the pages. Deleting asks for confirmation in an action sheet and then removes
 * whichever page is showing. The possibly shortened list goes back as the "photos" result with
 * RESULT_OK whenever the screen closes: through the return label, the back key, or deleting the
 * last image.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.ActionSheetDialog;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.TouchImageView;

import java.util.ArrayList;

/**
 * 查看图片的界面
 */
public class ImageLookActivity extends AppCompatActivity{
    private ViewPager vp;
    private ImageView ivDelete;
    private TextView tvReturn;
    private TextView tvNumber;
    private ArrayList<String> photos;//需要传递过来的图片列表
    /**
     * Holds the starting index from the intent; swiping never updates it, so the delete handler
     * reads the pager's current item instead of trusting this value.
     */
    private int mPosition = 0;//点击的图片位置
    private MyImgViewPagerAdapetr adapter;
    /**
     * Read from the "selectType" extra, where 1 means view-only; a missing extra defaults to 0 and
     * keeps the delete button.
     */
    private int seleteType;
    private boolean isOpen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look);

        vp = (ViewPager) findViewById(R.id.view_pager);
        tvReturn = (TextView) findViewById(R.id.tvReturn);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);

        //获取传递过来的图片列表
        photos = getIntent().getExtras().getStringArrayList("photos");
        seleteType = getIntent().getIntExtra("selectType", 0);
        mPosition = getIntent().getIntExtra("position", 0);
        // Position 2 of 5 reads "3/5", as the page listener shows it.
        tvNumber.setText((mPosition + 1) + "/" + photos.size());
        // INVISIBLE rather than GONE keeps the button's layout space, so the other header views
        // stay where they are.
        if (seleteType == 1){
            ivDelete.setVisibility(View.INVISIBLE);
        }
        setLookImg();//设置图片的显示

        tvReturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so the result still carries the extras it arrived
                // with; only "photos" is overwritten with the current list.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("photos", photos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //点击删除按钮
        ivDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(ImageLookActivity.this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener(){
                                    @Override
                                    public void onClick(int which){
                                        //点击了这里之后删除图片
                                        mPosition = vp.getCurrentItem();
                                        // mPosition is an int, so ArrayList.remove(int) removes by
                                        // index, not by value.
                                        photos.remove(mPosition);
                                        // With nothing left to page through, the screen closes at
                                        // once and returns the empty list.
                                        if (photos.size() == 0){
                                            //这里需要添加一个返回值
                                            Intent intent = getIntent();
                                            intent.putStringArrayListExtra("photos", photos);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }else{
                                            // This rebuilds the pages only because getItemPosition
                                            // answers POSITION_NONE.
                                            adapter.notifyDataSetChanged();
                                            // The pager keeps its index, or steps back when the
                                            // last page was removed; the counter follows it.
                                            tvNumber.setText((vp.getCurrentItem() + 1) + "/" + photos.size());
                                        }

                                    }
                                })
                        .show();
            }
        });
    }

    //将图片添加进去
    private void setLookImg(){
        adapter = new MyImgViewPagerAdapetr();
        vp.setAdapter(adapter);
        // Must follow setAdapter, since the pager has no pages before that; ViewPager clamps an
        // index outside 0..count-1 into range.
        vp.setCurrentItem(mPosition);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isOpen = !isOpen;//page滑动就改变当前的标志状态
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 of a 4-image list shows "1/4"; photos.size() is read each time, so the
                // total stays right after a deletion.
                tvNumber.setText((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isOpen = !isOpen;
            }
        });
    }

    class MyImgViewPagerAdapetr extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //告知数据集中的数据更新了，应该刷新界面。
        @Override
        public int getItemPosition(Object object) {
            // Treats every existing page as gone, so notifyDataSetChanged destroys and recreates
            // them all; without this, pages after a deleted image would keep showing their old
            // pictures.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 在这里设置图片
            ImageView imageView = new TouchImageView(getApplicationContext());
            RequestOptions requestOptions = new RequestOptions();
            // The placeholder drawable shows in the page until Glide finishes loading the image.
            requestOptions.placeholder(R.drawable.progress_animation);
            Glide.with(getLayoutInflater().getContext())
                    .load(photos.get(position))
                    .apply(requestOptions)
                    .into(imageView);
            container.addView(imageView);
            // The view itself is the page key, which isViewFromObject matches by identity and
            // destroyItem removes from the container.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onBackPressed() {
        // Gives the hardware back key the same result as the return label, so deletions are not
        // lost; super is not called, so finish() closes the screen.
        Intent intent = getIntent();
        intent.putStringArrayListExtra("photos", photos);
        setResult(RESULT_OK, intent);
        finish();
    }
}
