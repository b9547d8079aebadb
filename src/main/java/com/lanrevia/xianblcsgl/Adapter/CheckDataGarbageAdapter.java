/*
 * Binds CheckData records to item_check_garbage rows for a project review list: date, project
 * name, address, person, number, a stage text and a first image loaded by Glide. The stages run
 * through pushing, receiving and review, and only a rejection shows the failure reason. add, clear
 * and remove change the caller's list and redraw.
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

public class CheckDataGarbageAdapter extends BaseAdapter {
        /**
         * The caller's own list, shared rather than copied.
         */
        private List<CheckData> mData;
        private LayoutInflater mInflater;

        public CheckDataGarbageAdapter(LayoutInflater mInflater, List<CheckData> mData) {
            this.mInflater = mInflater;
            this.mData = mData;
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row.
            View newview = mInflater.inflate(R.layout.item_check_garbage,null);
            CheckData checkData = mData.get(position);
            TextView check_date = newview.findViewById(R.id.check_date);
            TextView program_title = newview.findViewById(R.id.program_title);
            TextView check_address = newview.findViewById(R.id.check_address);
            TextView check_people = newview.findViewById(R.id.check_people);
            TextView check_state = newview.findViewById(R.id.check_state);
            TextView check_program_id = newview.findViewById(R.id.check_program_id);
            TextView text_reason = newview.findViewById(R.id.text_reason);
            ImageView check_img_show = newview.findViewById(R.id.check_img_show);

            // There is no "null" check here, so the date must contain a "T". For example,
            // "2023-02-10T14:00:00" shows "2023-02-10".
            check_date.setText(checkData.getPro_date().substring(0,checkData.getPro_date().indexOf("T")));
            check_address.setText(checkData.getPro_address());
            check_people.setText(checkData.getPro_people());
            check_program_id.setText(checkData.getPro_num());
            program_title.setText("项目名称：" + checkData.getPro_name());
            // "1" waits to be pushed, "2" waits to be received, "3" waits for review, "4" was
            // rejected and "5" was approved. For any other code no text is set, so the field keeps
            // its layout text.
            if (checkData.getPro_state().equals("1")){
                check_state.setText("待推送");
            }else if (checkData.getPro_state().equals("2")){
                check_state.setText("待接收");
            }else if (checkData.getPro_state().equals("3")){
                check_state.setText("待审核");
            }else if (checkData.getPro_state().equals("4")){
                check_state.setText("审核不通过");
                // Rejection is the only stage that shows the reason view.
                text_reason.setVisibility(View.VISIBLE);
                text_reason.setText(checkData.getFail_reason());
            }else if (checkData.getPro_state().equals("5")){
                check_state.setText("审核通过");
            }

            String imagUrl = checkData.getPro_img();
            // For a semicolon-separated list, e.g. "x.png;y.png", only the first URL, x.png, is
            // loaded.
            if (imagUrl.indexOf(";") != -1){
                String[] split = imagUrl.split(";");
                imagUrl = split[0];
            }

            RequestOptions requestOptions = new RequestOptions();
            // The animation shows while Glide fetches the image in the background.
            requestOptions.placeholder(R.drawable.progress_animation);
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
         * Compares stored ids with pro_id, removes the records that match, and redraws once after
         * the loop.
         */
        public void remove(String pro_id){
            for (int i = 0; i < mData.size(); i++) {
                CheckData checkData = mData.get(i);
                if (checkData.getPro_id().equals(pro_id)){
                    mData.remove(i);
                }
            }
            notifyDataSetChanged();
        }
}
