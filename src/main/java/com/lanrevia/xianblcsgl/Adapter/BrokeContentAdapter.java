/*
 * Fills one row per BrokeContent with its report type, processing state, date and text. The list
 * is shared with the caller, and add and clear change it and redraw.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.BrokeContent;
import com.lanrevia.xianblcsgl.R;

import java.util.List;

public class BrokeContentAdapter extends BaseAdapter {
    private List<BrokeContent> mData;
    private LayoutInflater mInflater;

    public BrokeContentAdapter(LayoutInflater mInflater, List<BrokeContent> mData) {
        this.mInflater = mInflater;
        this.mData = mData;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the BrokeContent.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        View viewnew = mInflater.inflate(R.layout.item_mybrokecontent,null);
        BrokeContent brokeContent = mData.get(position);
        TextView Broketype = (TextView) viewnew.findViewById(R.id.broke_type);
        TextView Brokestate = (TextView) viewnew.findViewById(R.id.broke_state);
        TextView Broketime = (TextView) viewnew.findViewById(R.id.broke_time);
        TextView Brokecontent = (TextView) viewnew.findViewById(R.id.broke_content);
        String broketype = null,brokestate= null;
        // Putting the literal first keeps a null type from throwing and sends it to the last
        // branch. Codes "1" to "5" map to fixed labels, e.g. "2" to illegal parking, and anything
        // else shows "other".
        if ("1".equals(brokeContent.getBrokeType())){
            broketype="广告乱贴";
        }else if ("2".equals(brokeContent.getBrokeType())){
            broketype="违章停车";
        }else if ("3".equals(brokeContent.getBrokeType())){
            broketype="道路积水";
        }else if ("4".equals(brokeContent.getBrokeType())){
            broketype="市容保洁";
        }else if ("5".equals(brokeContent.getBrokeType())){
            broketype="街面秩序";
        }else {
            broketype="其他";
        }
        // Only "0" (not handled) and "1" (handled) have labels. Any other state leaves brokestate
        // null, and that null is what reaches setText.
        if ("0".equals(brokeContent.getBrokeProcessState())){
            brokestate="未处理";
        }else if ("1".equals(brokeContent.getBrokeProcessState())){
            brokestate="已处理";
        }
        Broketype.setText(broketype);
        Brokestate.setText(brokestate);
        // Shows only the date part, e.g. "2022-06-01T08:15:00" gives "2022-06-01"; the time must
        // contain a "T".
        Broketime.setText(brokeContent.getBrokeTime().substring(0,brokeContent.getBrokeTime().indexOf("T")));
        Brokecontent.setText(brokeContent.getBrokeContent());
        return viewnew;
    }
    /**
     * Appends to the shared list, so the new report becomes the last row, and redraws at once.
     */
    public void add(BrokeContent newdate) {
        mData.add(newdate);
        notifyDataSetChanged();
    }
    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }
}
