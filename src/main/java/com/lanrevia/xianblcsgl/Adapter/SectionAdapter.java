/*
 * Fills a ListView with one item_section row per SectionData, showing the section name, two counts
 * and two solved/applied pairs. It reads the list passed to its constructor by position. add and
 * clear change that list in place before asking the view to redraw.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SectionData;

import java.util.List;

public class SectionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Same list object the caller supplied; entries the caller adds directly appear only after
     * notifyDataSetChanged is called.
     */
    private List<SectionData> mData;

    public SectionAdapter(LayoutInflater inflater, List<SectionData> data) {
        this.mInflater=inflater;
        this.mData=data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // The position stands in for both item and id; the SectionData itself is reached only
        // through mData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position instead of reusing convertView, so each row
        // starts from the layout's defaults.
        View view=mInflater.inflate(R.layout.item_section,null);

        SectionData section = mData.get(position);

        TextView section_name=(TextView)view.findViewById(R.id.section_name);
        TextView section_rectify_num=(TextView)view.findViewById(R.id.section_rectify_num);
        TextView section_mark_num=(TextView)view.findViewById(R.id.section_mark_num);
        TextView section_door_num=(TextView)view.findViewById(R.id.section_door_num);
        TextView section_garbage_num=(TextView)view.findViewById(R.id.section_garbage_num);

        section_name.setText(section.getSectionName());
        section_rectify_num.setText(section.getRectNum());
        section_mark_num.setText(section.getMarkNum());
        // The door and garbage columns join the solved and applied counts with a slash, so 3
        // solved out of 5 applied reads "3/5".
        section_door_num.setText(section.getDoorSolveNum()+"/"+section.getDoorApplyNum());
        section_garbage_num.setText(section.getGarbageSolveNum()+"/"+section.getGarbageApplyNum());

        return view;
    }

    public void add(SectionData newdate){
        mData.add(newdate);
        this.notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        this.notifyDataSetChanged();
    }

}
