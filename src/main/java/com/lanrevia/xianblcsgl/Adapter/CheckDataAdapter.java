/*
 * Shows CheckData records as rows with a date, signboard name, address, person, number and
 * review-stage text, plus a first image that Glide loads. The list is shared with the caller. add,
 * clear and remove change it, and each one ends by calling notifyDataSetChanged so the view
 * redraws. Only the two failed stages also reveal the failure reason.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.CheckData;
import com.lanrevia.xianblcsgl.R;

import java.util.List;

public class CheckDataAdapter extends BaseAdapter {
        /**
         * Kept as the caller's list, so adds and removals here change the caller's data too.
         */
        private List<CheckData> mData;
        private LayoutInflater mInflater;

        public CheckDataAdapter(LayoutInflater mInflater, List<CheckData> mData) {
            this.mInflater = mInflater;
            this.mData = mData;
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the CheckData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 引入布局获取控件
            View newview = mInflater.inflate(R.layout.item_check_garbage,null);
            // A new row is inflated for each call, so the reason view starts from the layout's own
            // visibility for every record.
            CheckData checkData = mData.get(position);
            TextView check_date = newview.findViewById(R.id.check_date);
            TextView program_title = newview.findViewById(R.id.program_title);
            TextView check_address = newview.findViewById(R.id.check_address);
            TextView check_people = newview.findViewById(R.id.check_people);
            TextView check_state = newview.findViewById(R.id.check_state);
            TextView check_program_id = newview.findViewById(R.id.check_program_id);
            TextView text_reason = newview.findViewById(R.id.text_reason);
            ImageView check_img_show = newview.findViewById(R.id.check_img_show);

            // 为控件赋值
            if (checkData.getPro_date().equals("null")){
                check_date.setText("null");
            }else {
                check_date.setText(checkData.getPro_date().substring(0,checkData.getPro_date().indexOf("T")));
            }
            check_address.setText(checkData.getPro_address());
            check_people.setText(checkData.getPro_people());
            check_program_id.setText(checkData.getPro_num());
            program_title.setText("牌匾名称：" + checkData.getPro_name());
            // Codes "1" to "5" step from waiting for first review to passing second review. Any
            // other code shows a problem text. Only "2" and "4", the two rejections, make
            // text_reason visible, and other states leave it as the layout defines it.
            if (checkData.getPro_state().equals("1")){
                check_state.setText("待初审");
            }else if (checkData.getPro_state().equals("2")){
                check_state.setText("初审不通过");
                // 设置控件可见
                text_reason.setVisibility(View.VISIBLE);
                text_reason.setText(checkData.getFail_reason());
            }else if (checkData.getPro_state().equals("3")){
                check_state.setText("待复审");
            }else if (checkData.getPro_state().equals("4")){
                check_state.setText("复审不通过");
                // 设置控件可见
                text_reason.setVisibility(View.VISIBLE);
                text_reason.setText(checkData.getFail_reason());
            }else if (checkData.getPro_state().equals("5")){
                check_state.setText("复审通过");
            }else {
                check_state.setText("有问题");
            }

            // 获取图片地址
            String imagUrl = checkData.getPro_img();
            // 如果包含 ；进行分割 显示第一个图片
            if (imagUrl.indexOf(";") != -1){
                // e.g. "a.jpg;b.jpg" loads only a.jpg, while a single URL with no ";" is used
                // unchanged.
                String[] split = imagUrl.split(";");
                imagUrl = split[0];
            }
                // 通过图片URL 显示图片 这里采用glide框架
            RequestOptions requestOptions = new RequestOptions();
            // The animated placeholder stays in the ImageView until Glide finishes the load.
            requestOptions.placeholder(R.drawable.progress_animation);
            // The load runs asynchronously, so the row is returned before its image arrives.
            Glide.with(mInflater.getContext()).load(imagUrl).apply(requestOptions).into(check_img_show);
            return newview;
        }
        public void add(CheckData newdate) {
            mData.add(newdate);
            notifyDataSetChanged();
        }
        public void clear(){
            mData.clear();
            notifyDataSetChanged();
        }
        /**
         * Removes every record with this id. After a removal the index steps back, so the element
         * that shifts into slot i is checked too.
         */
        public void remove(String pro_id){
            for (int i = 0; i < mData.size(); i++) {
                CheckData checkData = mData.get(i);
                if (checkData.getPro_id().equals(pro_id)){
                    mData.remove(i);
                    i--;
                }
            }
            // Redraws once after the whole pass, not once per removed record.
            notifyDataSetChanged();
        }
}
