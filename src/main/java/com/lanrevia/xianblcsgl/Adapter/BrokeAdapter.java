/*
 * Binds a list of Broke records to list rows: getCount and getView read the list handed in by the
 * caller, while add and clear change that same list in place and ask the list view to redraw. Each
 * row shows the first date, the enforcer, an optional state change date and a text for the
 * correction state.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.Broke;
import com.lanrevia.xianblcsgl.R;

import java.util.List;

public class BrokeAdapter extends BaseAdapter {
    /**
     * Held as passed in, not copied, so changes made through add and clear also appear in the
     * caller's list.
     */
    private List<Broke> mData;
    private LayoutInflater mInflater;

    public BrokeAdapter(LayoutInflater mInflater, List<Broke> mData) {
        this.mInflater = mInflater;
        this.mData = mData;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the Broke stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View viewnew = mInflater.inflate(R.layout.item_correct,null);
        Broke broke = mData.get(position);
        TextView correctdate=viewnew.findViewById(R.id.tv_correctdate);
        TextView correcter=viewnew.findViewById(R.id.tv_correcter);
        TextView stateresult=viewnew.findViewById(R.id.tv_stateresult);
        TextView statechangetime=viewnew.findViewById(R.id.statechangetime);
        // Keeps the text before the first "T", e.g. "2021-03-04T10:00:00" shows "2021-03-04"; the
        // value must contain a "T".
        correctdate.setText(broke.getFirstTime().substring(0,broke.getFirstTime().indexOf("T")));
        correcter.setText(broke.getEnforCer());
        // A missing date arrives as the text "null", and in that case the field keeps its layout
        // text.
        if (!broke.getStateChangeTime().equals("null")){
            statechangetime.setText(broke.getStateChangeTime().substring(0,broke.getStateChangeTime().indexOf("T")));
        }
        String state;
        // "0" shows handling not passed and "-1" shows not handled; any other code shows passed.
        if (broke.getCorrectState().equals("0")){
            state="处理未通过";
        }else if (broke.getCorrectState().equals("-1")){
            state="未处理";
        }else {
            state="通过";
        }
        stateresult.setText(state);
        return viewnew;
    }
    public void add(Broke newdate) {
        mData.add(newdate);
        notifyDataSetChanged();
    }
    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }
}
