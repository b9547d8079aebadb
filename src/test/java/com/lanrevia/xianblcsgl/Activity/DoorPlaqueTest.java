/*
 * Gives the door-plaque tests shared helpers on top of AppTest. Static readers pull a TextView's
 * text, build a row of the check_door_list adapter or count its rows, and loading() scans the
 * dialogs Robolectric has seen shown. submit() posts a complete multipart application for userId 6
 * straight to the server and returns the stored mtpb row, so a test can start from an existing
 * application.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevia.stubserver.StubServer;
import com.lanrevia.xianblcsgl.AppTest;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Helpers of the door-plaque tests: read screens and lists, seed applications. */
public abstract class DoorPlaqueTest extends AppTest {

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static View row(Activity list, int position) {
        ListView view = list.findViewById(com.lanrevia.xianblcsgl.R.id.check_door_list);
        // Passing no view to reuse asks the adapter for a fresh row, so a test reads what the
        // adapter would render now rather than a recycled on-screen view.
        return view.getAdapter().getView(position, null, view);
    }

    protected static int rows(Activity list) {
        return ((ListView) list.findViewById(com.lanrevia.xianblcsgl.R.id.check_door_list)).getAdapter().getCount();
    }

    /** Whether a loading dialog (a plain Dialog) is still showing. */
    protected static boolean loading() {
        // The exact class comparison leaves out subclasses such as AlertDialog, so prompts and
        // messages do not count as loading.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getClass() == Dialog.class && d.isShowing()) return true;
        return false;
    }

    /** The citizen 13800000005 applies through the server; returns the stored row. */
    protected Map<String, Object> submit(String name) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Field names and values alternate, eight pairs in all; the loop below steps by two, so
        // the array must keep an even length.
        String[] text = {"userId", "6", "userType", "0", "mtpbName", name, "mtpbShopAddress", "长安北路1号", "mtpbContactPeople", "王店主",
                "mtpbContactNumber", "13900001234", "mtpbSize", "200*80*5", "mtpb_plaque_material", "铝塑板"};
        for (int i = 0; i < text.length; i += 2) body.addFormDataPart(text[i], text[i + 1]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG is encoded once and the same bytes are sent for every file part.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String part : new String[]{"jbrsfzm", "jbrsfzm", "mtpbxgt", "slxkzm", "fwzpht", "wsxkz", "sbzcz", "smsq", "wyszzm", "mtpbsheji", "mtpbsjt", "video"})
            body.addFormDataPart(part, part + ".png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // The token is issued for the users row with userId 6 and prefixed with TOKEN_HEAD, so the
        // request is made as that user.
        Request request = new Request.Builder().url(server.url() + "/Mtpb/insertMtpb").post(body.build())
                .header("Authorization", StubServer.TOKEN_HEAD + server.issueToken(server.find("users", "userId", "6"))).build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        // The new id is read from data.mtpbId in the reply; a reply without it throws
        // JSONException and fails the test.
        return server.find("mtpb", "mtpbId", new JSONObject(reply).getJSONObject("data").getString("mtpbId"));
    }
}
