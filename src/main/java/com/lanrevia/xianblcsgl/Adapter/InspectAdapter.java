/*
 * Feeds a ListView with Score rows built from item_inspect, each showing the inspector, the
 * inspection date, the score and a remark. The constructor keeps the caller's list. getCount and
 * getView read it by position. add and clear change that same list and then ask the attached view
 * to redraw.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.Score;

import java.util.List;

public class InspectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so the caller and this adapter see the same entries.
     */
    private List<Score> mData;

    public InspectAdapter(LayoutInflater inflater, List<Score> data) {
        this.mInflater=inflater;
        this.mData=data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewnew=mInflater.inflate(R.layout.item_inspect,null);

        Score item = mData.get(position);

        TextView inspectDate=(TextView)viewnew.findViewById(R.id.tv_date);
        TextView inspector=(TextView)viewnew.findViewById(R.id.tv_inspector);
        TextView myscore=(TextView)viewnew.findViewById(R.id.tv_resultMsg);
        TextView remark=(TextView)viewnew.findViewById(R.id.score_remark);

        inspector.setText(item.getUser_name());
        // Shows only the text before the first 'T', so the date must contain one; for
        // "AAAA-BB-CCThh:mm" indexOf gives 10 and the row reads "AAAA-BB-CC", while a missing 'T'
        // gives -1 and substring(0,-1) throws.
        inspectDate.setText(item.getDate().substring(0,item.getDate().indexOf("T")));
        myscore.setText(item.getScore());
        remark.setText(item.getRemark());
        return viewnew;
    }

    public void add(Score newdate){
        mData.add(newdate);
        this.notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        this.notifyDataSetChanged();
    }
}
