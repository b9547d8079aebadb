/*
 * Lists Correct entries with an image, business name, upload date, description, audit result and
 * any reply, and lets operator type 2 audit them. A pass or fail click updates the row and its
 * model at once. dopost then sends the decision as a multipart POST carrying the user's token. The
 * OkHttp callback passes the outcome to handlerAudit, which shows the server message, sets the
 * entry back to "-1" on failure, or asks for a new login on 401. The comment icon defers to the
 * owner's Callback, which later stores a reply through itemChange.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.Activity.LoginSelectActivity;
import com.lanrevia.xianblcsgl.Activity.MainActivity;
import com.lanrevia.xianblcsgl.Activity.PictureDisplayActivity;
import com.lanrevia.xianblcsgl.Correct;
import com.lanrevia.xianblcsgl.ExampleApplication;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectAdapter extends BaseAdapter {
    /**
     * Shared with the caller. Clicks and itemChange write into these same Correct objects.
     */
    private List<Correct> mData;
    private LayoutInflater mInflater;
    /**
     * The owner's listener for the comment icon. It receives the icon view with the row position
     * stored as its tag.
     */
    private Callback mCallback;
    /**
     * Operator type. Only the value 2 shows the comment icon and the audit buttons.
     */
    private int mOperator;
    /**
     * Written by both buttons just before dopost, which receives the value as a parameter: 1 for
     * pass, 0 for fail.
     */
    private int audit;

    @SuppressLint("HandlerLeak")
    private Handler handlerAudit =new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // The server JSON's "message" field is shown as a toast. A body that cannot be parsed
            // only prints the stack trace.
            if(msg.what==1){
                String str=(String) msg.obj;
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    Toast.makeText(ExampleApplication.getAppContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what==5){
                ((Correct) msg.obj).setAuditresult("-1");
                notifyDataSetChanged();
                DialogShowRelogin();
            }else if(msg.what==2){
                // The server did not store the audit, so the entry is waiting for audit ("-1")
                // again and its buttons come back.
                ((Correct) msg.obj).setAuditresult("-1");
                notifyDataSetChanged();
                Toast.makeText(ExampleApplication.getAppContext(),"连接服务器失败，请稍后尝试！",Toast.LENGTH_SHORT).show();
            }
        }
    };

    public CorrectAdapter(LayoutInflater mInflater,List<Correct> mData,int mOperator,Callback mCallback) {
        this.mInflater = mInflater;
        this.mData = mData;
        this.mCallback =mCallback;
        this.mOperator = mOperator;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the Correct.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Correct correct = mData.get(position);
        // A new row on every call, so the listeners below capture this row's own viewnew and
        // position.
        View viewnew = mInflater.inflate(R.layout.item_selfcorrect,null);
        ImageView correctimg =viewnew.findViewById(R.id.correctimg);
        TextView correctreply= viewnew.findViewById(R.id.correct_reply);
        LinearLayout layout_button = viewnew.findViewById(R.id.layout_button);
        Button bt_pass = viewnew.findViewById(R.id.bt_pass);
        Button bt_unpass = viewnew.findViewById(R.id.bt_unpass);
        LinearLayout layout_reply = viewnew.findViewById(R.id.layout_reply);
        TextView tv_result = viewnew.findViewById(R.id.tv_result);
        ImageView iv_comment = viewnew.findViewById(R.id.iv_comment);
        TextView uploadtime= viewnew.findViewById(R.id.uploadtime);
        TextView correcttext= viewnew.findViewById(R.id.correct_text);
        TextView businessname= viewnew.findViewById(R.id.businessname);


        businessname.setText(correct.getBusinessname());
        // The icon shows only for operator 2, and the reply check further down can hide it again.
        if (mOperator != 2){
            iv_comment.setVisibility(View.GONE);
        }else {
            iv_comment.setVisibility(View.VISIBLE);
        }

        // "0" shows failed and "1" shows passed. Any other value, including the "-1" set after a
        // failed post, shows not audited, and only then do the buttons appear, and only for
        // operator 2.
        if (correct.getAuditresult().equals("0")){
            tv_result.setText("未通过");
            layout_button.setVisibility(View.GONE);
        }else if (correct.getAuditresult().equals("1")){
            tv_result.setText("通过");
            layout_button.setVisibility(View.GONE);
        }else {
            tv_result.setText("未审核");
            if (mOperator == 2){
                layout_button.setVisibility(View.VISIBLE);
            }else {
                layout_button.setVisibility(View.GONE);
            }
        }
        // No reply means null or the text "null". A reply hides the comment icon even for operator
        // 2, so each entry can get only one reply through this row.
        if (correct.getTextcontent() == null || correct.getTextcontent().equals("null")){
            layout_reply.setVisibility(View.GONE);
        }else {
            layout_reply.setVisibility(View.VISIBLE);
            iv_comment.setVisibility(View.GONE);
            correctreply.setText("城管人员：" + correct.getTextcontent());
        }
        // 点击按钮回调方法 修改内容
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position travels on the tag so the owner can find the entry. Tapping row 3,
                // for example, gives tag 3, which matches itemChange(3, reply).
                v.setTag(position);
                mCallback.click(v);
            }
        });

        // Shows the date before "T", so the upload time must contain one.
        uploadtime.setText(correct.getUploaddate().substring(0,correct.getUploaddate().indexOf("T")));
        correcttext.setText(correct.getTextdescription());
        bt_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the controls again inside this row's view.
                LinearLayout layout_button = viewnew.findViewById(R.id.layout_button);
                TextView tv_result = viewnew.findViewById(R.id.tv_result);
                // The row and the model are updated before the request goes out; a failed post
                // puts the entry back to waiting for audit.
                layout_button.setVisibility(View.GONE);
                tv_result.setText("通过");
                // The model is set before posting, so a redraw while the request is in flight
                // still shows the pass. dopost uses position to read the entry's ids.
                audit = 1;
                mData.get(position).setAuditresult(String.valueOf(audit));
                dopost(audit,position);
            }
        });

        bt_unpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layout_button = viewnew.findViewById(R.id.layout_button);
                TextView tv_result = viewnew.findViewById(R.id.tv_result);
                layout_button.setVisibility(View.GONE);
                tv_result.setText("未通过");
                // Same order as the pass button, but with 0 and the failed text.
                audit = 0;
                mData.get(position).setAuditresult(String.valueOf(audit));
                dopost(audit,position);
            }
        });

        // The full URL is also what PictureDisplayActivity receives under the key "No".
        String imagUrl = correct.getImag();

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.progress_animation);
        Glide.with(mInflater.getContext()).load(imagUrl).apply(requestOptions).into(correctimg);
        correctimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExampleApplication.getAppContext(), PictureDisplayActivity.class);
                intent.putExtra("No",imagUrl);
                // The application context is not an Activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ExampleApplication.getAppContext().startActivity(intent);
            }
        });
        return viewnew;
    }
    /**
     * Builds and enqueues the audit POST for entry i without blocking. The date is device local
     * time in yyyy-MM-dd HH:mm:ss form, so 9:05:07 in the morning gives "09:05:07" as its time
     * part.
     */
    void dopost(int audit,int i){
        Date mydate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Date1 = format.format(mydate);

        // A new client is built for each audit.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("multipart/form-data; boundary=--------------------------391004010901856837007234");
        // The form carries both ids of the entry, the decision as "1" or "0", and the timestamp.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("coercive_corrective_id",mData.get(i).getCoercivecorrectiveid())
                .addFormDataPart("self_correct_id",mData.get(i).getSelfcorrecriveid())
                .addFormDataPart("Audit",String.valueOf(audit))
                .addFormDataPart("date",Date1)
                .build();
        // The Authorization value is the stored token head joined straight to the token, with no
        // separator added here.
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+ MainActivity.userInfo.getToken())
                .url(ServerUrl.URL+"/rectification/correctAudit")
                .method("POST", body)
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------391004010901856837007234")
                .build();
        Call call = client.newCall(request);
        // The entry is captured now, so the result is applied to this object even if the list
        // changes before the reply arrives.
        final Correct correct = mData.get(i);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test","有错误："+e.getMessage());
                e.printStackTrace();
                // A network failure is handled like a refused audit (what 2), which resets the
                // entry.
                Message message = new Message();
                message.what = 2;
                message.obj = correct;
                handlerAudit.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());
                // The body is read once, before branching, so it can also be logged at the end.
                String linshi=response.body().string();
                // 401 is checked first, then success. Any other status resets the entry through
                // what 2.
                if (response.code()==401) {
                    message.what = 5;
                    message.obj = correct;
                    handlerAudit.sendMessage(message);
                }else{
                    if (response.isSuccessful()) {
                        message.what =  1;
                        message.obj = linshi;
                        if (message.obj != null) {
                            handlerAudit.sendMessage(message);
                        }
                    }else {
                        message.what = 2;
                        message.obj = correct;
                        handlerAudit.sendMessage(message);
                    }
                }
                Log.e("test",linshi);
            }
        });
    }

    private void DialogShowRelogin(){
        // The dialog is built on the inflater's context and cannot be cancelled, so only its two
        // buttons close it. "重新登录" opens LoginSelectActivity in a new task.
        new AlertDialog.Builder(mInflater.getContext())
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mInflater.getContext(), LoginSelectActivity. class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ExampleApplication.getAppContext().startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }



    /**
     * Appends to the shared list and redraws, so the entry appears as the last row.
     */
    public void add(Correct newdate) {
        mData.add(newdate);
        notifyDataSetChanged();
    }

    /**
     * Stores the reply for row position, which hides the comment icon and shows the reply on the
     * next redraw.
     */
    public void itemChange(int position,String conent){
        mData.get(position).setTextcontent(conent);
        notifyDataSetChanged();
    }

    public void clear(){
        // Empties the caller's list as well, since it is the same object.
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the owner. click receives the comment icon with its row position as the tag.
     */
    public interface Callback{
        void click(View v);
    }
}
