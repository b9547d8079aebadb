/*
 * Looks up stores by name. The search button trims the keyword, and search() sends an authorized
 * GET on an OkHttp background thread. Its callbacks pass the HTTP status and body to
 * handlerSetAdapter on the main thread. The handler empties the list, then takes one of three
 * paths: it offers a new login on status 401, shows the server's message for a code other than
 * "200", or fills the adapter from the data array. A click on row i opens StoreActivity with the
 * id at position i of mStore, the list the adapter was created with.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.Adapter.StoreSearchAdapter;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 查找场所：按名称查询，点击结果打开该场所的页面
 */
public class SearchStoreActivity extends AppCompatActivity {
    private EditText edit_keyword;
    /**
     * This list is handed to the adapter in onCreate, and the item click reads it by position.
     */
    private List<Store> mStore = new ArrayList<>();
    private StoreSearchAdapter storeSearchAdapter;

    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing first means no reply, even a failed one, leaves rows from the previous
            // search on screen.
            storeSearchAdapter.clear();
            // Status 401 means the token was refused. The dialog can't be cancelled by tapping
            // outside it, and "重新登录" opens LoginSelectActivity without closing this screen.
            if (msg.what == 401) {
                new AlertDialog.Builder(SearchStoreActivity.this).setTitle("温馨提示").setMessage("您的身份已过期，请重新登陆！")
                        .setNegativeButton("取消", null).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startActivity(new Intent(SearchStoreActivity.this, LoginSelectActivity.class));
                            }
                        }).setCancelable(false).show();
                return;
            }
            try {
                // A network failure arrives with what 0 and obj "". Parsing "" throws, so that
                // case ends in the catch with the generic failure toast.
                JSONObject object = new JSONObject((String) msg.obj);
                // getString also accepts a numeric 200, which it turns into the string "200".
                if (!object.getString("code").equals("200")) {
                    Toast.makeText(SearchStoreActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray stores = object.getJSONArray("data");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    // Each entry must carry business_id, business_name and address. A missing key
                    // throws and jumps to the catch, leaving only the rows added before that
                    // entry.
                    storeSearchAdapter.add(new Store(store.getString("business_id"), store.getString("business_name"), store.getString("address")));
                }
                // An empty data array still counts as success; it only adds a note that nothing
                // matched.
                if (stores.length() == 0) {
                    Toast.makeText(SearchStoreActivity.this, "没有找到该场所", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(SearchStoreActivity.this, "查询失败，请稍后尝试！", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_store);
        edit_keyword = findViewById(R.id.edit_keyword);
        ListView lv_store = findViewById(R.id.lv_store);
        storeSearchAdapter = new StoreSearchAdapter(getLayoutInflater(), mStore);
        lv_store.setAdapter(storeSearchAdapter);
        lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchStoreActivity.this, StoreActivity.class);
                intent.putExtra("storeid", mStore.get(i).getId());
                startActivity(intent);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(edit_keyword.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // addQueryParameter percent-encodes the keyword. An empty keyword is still sent, as an
        // empty business_name.
        HttpUrl url = HttpUrl.parse(ServerUrl.URL + "/business/storeByName").newBuilder()
                .addQueryParameter("business_name", keyword).build();
        // The header joins the token head and the token with nothing in between, both taken from
        // the logged-in user in MainActivity.userInfo.
        Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .build();
        // A new client is made for each search. enqueue runs the call off the main thread, so
        // results reach the views only through the handler.
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                // what stays 0 and obj is empty, which leads the handler to its "查询失败" toast.
                message.obj = "";
                handlerSetAdapter.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = response.code();
                // The body is read here on the background thread. A status other than 401 is
                // passed on as well and judged by the code in its JSON.
                message.obj = response.body().string();
                handlerSetAdapter.sendMessage(message);
            }
        });
    }
}
