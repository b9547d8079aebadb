/*
 * Shows MessageData entries as rows with the content, the date part of the creation time and a
 * label picked from the message type. Besides add and clear, remove drops entries by id. Each
 * change edits the list given to the constructor and then refreshes the ListView.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.MessageData;
import com.lanrevia.xianblcsgl.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter{

    private LayoutInflater mmInflater;
    private List<MessageData> mmData;

    public MessageAdapter(LayoutInflater inflater,List<MessageData> data){
        this.mmInflater=inflater;
        this.mmData=data;
    }
    @Override
    public int getCount() {
        return mmData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values (null and 0), so a row can only be matched to
        // its message through its position in mmData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewnew=mmInflater.inflate(R.layout.item_message_list,null);

        MessageData mmd=mmData.get(position);
        TextView content=(TextView)viewnew.findViewById(R.id.message_content);
        TextView date=(TextView)viewnew.findViewById(R.id.message_date);
        TextView type=(TextView)viewnew.findViewById(R.id.message_type);
        content.setText(mmd.getMessageContent());
        // Only the text before the first 'T' is shown, so the creation date must contain a 'T' or
        // substring receives -1 and throws.
        date.setText(mmd.getCreatDate().substring(0,mmd.getCreatDate().indexOf("T")));
        // Type "1" gets the rectification label and "2" the scoring label; any other value keeps
        // the layout's own text, since the row is freshly inflated on each call.
        if(mmd.getMessageType().equals("1")){
            type.setText("整改信息");
        }else if(mmd.getMessageType().equals("2")){
            type.setText("评分信息");
        }
        return viewnew;
    }

    public void add(MessageData newdate) {
        mmData.add(newdate);
        this.notifyDataSetChanged();
    }

    public void clear(){
        mmData.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Scans the whole list and removes every entry whose id equals the argument, not just the
     * first; with ids [a, b, b, c] and "b", both b entries go and [a, c] remains, followed by one
     * refresh.
     */
    public void remove(String id){
        int i=0;
        for(i=0;i<mmData.size();i++){
            if(mmData.get(i).getId().equals(id)){
                mmData.remove(i);
                i--;//the next entry has moved to i
            }
        }
        this.notifyDataSetChanged();
    }
}
