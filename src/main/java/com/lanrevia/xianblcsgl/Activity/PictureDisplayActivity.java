/*
 * Shows one picture full screen, with a back arrow that just finishes the activity. The "No" extra
 * chooses the source: the strings "1" to "13" pick the bundled example drawables, and any other
 * string goes to Picasso. Picasso resizes that image to 1000x1200 inside the view, shows a
 * progress placeholder while it loads and a close icon if loading fails.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.TouchImageView;

public class PictureDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_display);
        // The layout's view is cast to TouchImageView, so the layout must declare that class or
        // the cast throws. It is held as a plain ImageView because only setImageResource and
        // Picasso's into are used on it.
        ImageView picture_display_image=(TouchImageView)findViewById(R.id.picture_display_image);
        ImageView back_button_inpictureshow=findViewById(R.id.back_button_inpictureshow);
        back_button_inpictureshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent=getIntent();
        // The extra is dereferenced straight away, so the caller must put a string under the "No"
        // key.
        String img_no=intent.getStringExtra("No");
        // Matching is by exact string, so values such as "01", " 1" or "14" are not example
        // numbers and fall through to the Picasso branch as an address.
        if(img_no.equals("1"))
        {
            picture_display_image.setImageResource(R.drawable.example1);
        }else if(img_no.equals("2"))
        {
            picture_display_image.setImageResource(R.drawable.example2);
        }
        else if(img_no.equals("3"))
        {
            picture_display_image.setImageResource(R.drawable.example3);
        }
        else if(img_no.equals("4"))
        {
            picture_display_image.setImageResource(R.drawable.example4);
        }
        else if(img_no.equals("5"))
        {
            picture_display_image.setImageResource(R.drawable.example5);
        }
        else if(img_no.equals("6"))
        {
            picture_display_image.setImageResource(R.drawable.example6);
        }
        else if(img_no.equals("7"))
        {
            picture_display_image.setImageResource(R.drawable.example7);
        }
        else if(img_no.equals("8"))
        {
            picture_display_image.setImageResource(R.drawable.example8);
        }
        else if(img_no.equals("9"))
        {
            picture_display_image.setImageResource(R.drawable.example9);
        }
        else if(img_no.equals("10"))
        {
            picture_display_image.setImageResource(R.drawable.example10);
        }
      else if(img_no.equals("11"))
        {
            picture_display_image.setImageResource(R.drawable.example11);
        }
     else if(img_no.equals("12"))
        {
            picture_display_image.setImageResource(R.drawable.example12);
        }
        else if(img_no.equals("13"))
        {
            picture_display_image.setImageResource(R.drawable.example13);
        } else
        {
            //不是示例图编号时按网络地址加载
            Picasso.with(getLayoutInflater().getContext()).load(img_no).centerInside().resize(1000,1200).placeholder(R.drawable.progress_animation).error(android.R.drawable.ic_menu_close_clear_cancel).into(picture_display_image);

        }

    }
}
