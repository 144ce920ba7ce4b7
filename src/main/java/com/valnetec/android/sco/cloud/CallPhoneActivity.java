/*
 * Shows a contact card built from the launching intent's phoneName, phoneNumber and image extras,
 * and lets the user either call the number or open a private chat with the contact's id. Each
 * extra is read again from getIntent() when it is needed, so both click handlers use the values
 * the activity was started with.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.facebook.drawee.view.SimpleDraweeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.apache.commons.lang3.StringUtils;

public class CallPhoneActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_phone);
        SimpleDraweeView headerView=(SimpleDraweeView)findViewById(R.id.phone_header);
        TextView phoneName=(TextView)findViewById(R.id.phone_name);
        TextView phoneNumber=(TextView)findViewById(R.id.phone_numbers);
        Button chat=(Button)findViewById(R.id.phone_chat);
        View title = findViewById(R.id.cloudtitlebars);
        TextView  krecord = (TextView) title.findViewById(R.id.title);
        krecord.setText(getResources().getString(R.string.app_name));
        LinearLayout line=(LinearLayout)title.findViewById(R.id.line_white);
        line.setVisibility(View.GONE);
        // Blank or missing extras leave the layout's default text and image in place.
        if(StringUtils.isNotBlank(getIntent().getStringExtra("phoneName"))){
            phoneName.setText(getIntent().getStringExtra("phoneName"));
        }
        if(StringUtils.isNotBlank(getIntent().getStringExtra("phoneNumber"))){
            phoneNumber.setText(getIntent().getStringExtra("phoneNumber"));
            // The underline marks the number as tappable, and it is set only when a number is
            // present.
            phoneNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        // The image extra is an id that LocalFileDao resolves to a URI. When it resolves to null,
        // the header keeps its default image.
        if(StringUtils.isNotBlank(getIntent().getStringExtra("image"))){
            if(LocalFileDao.getUriById(CallPhoneActivity.this,getIntent().getStringExtra("image"))!=null)
                headerView.setImageURI(LocalFileDao.getUriById(CallPhoneActivity.this,getIntent().getStringExtra("image")));
        }

        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isNotBlank(getIntent().getStringExtra("phoneNumber"))){
                    // The CALL action dials straight away rather than opening the dialer, and it
                    // needs the CALL_PHONE permission on the device.
                    Intent phoneIntent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+getIntent().getStringExtra("phoneNumber")));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                }
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the private conversation with this contact as read before the chat screen
                // opens, so its unread count is cleared.
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, getIntent().getStringExtra("id"));
                Intent  chatPerson=new Intent(CallPhoneActivity.this,ConversationStaticActivity.class);
                // The chat screen receives the contact id and display name under the keys id and
                // name.
                chatPerson.putExtra("id",getIntent().getStringExtra("id"));
                chatPerson.putExtra("name",getIntent().getStringExtra("phoneName"));
                startActivity(chatPerson);
            }
        });
    }

    public void onClickReturn(View view) {
        finish();
    }
}
