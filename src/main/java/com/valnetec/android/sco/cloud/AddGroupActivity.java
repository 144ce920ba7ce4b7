/*
 * Collects a group name on one screen and shows its live character count. The next button passes a
 * non-blank name of at most 12 characters to AddGroupHeadActivity as the "groupName" extra, then
 * closes this screen. Touching the name field clears it, and the text watcher also clears it when
 * it equals the add_friend_group_add string. The return button only closes the screen, while blank
 * or over-long names raise a toast and keep it open.
 */
package com.valnetec.android.sco.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;

import org.apache.commons.lang3.StringUtils;

public class AddGroupActivity extends FragmentActivity implements
		View.OnClickListener {
	AutoCompleteTextView name;
	TextView number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group_activity);

		name = (AutoCompleteTextView) this.findViewById(R.id.groupName);
		number = (TextView) this.findViewById(R.id.wordNumbers);

		View title = findViewById(R.id.titlebars);
		Button returns = (Button) title.findViewById(R.id.return_Button);
		Button next = (Button) title.findViewById(R.id.next_button);

		returns.setOnClickListener(this);
		next.setOnClickListener(this);

		// Returning false lets the field still handle the touch as usual, so clearing is an added
		// effect; it also wipes text the user has already typed.
		name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.v("add",
						"====groupName:" + name.getText().toString());
				name.setText("");
				return false;
			}
		});

		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.v("add",
						"===2=groupName:" + name.getText().toString());
				// The setText call fires this watcher again, which then sees an empty string,
				// fails the comparison and stops, so there is no loop.
				if (name.getText().toString()
						.equals(getResources().getString(R.string.add_friend_group_add)))
					name.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.v("add",
						"=1===groupName:" + name.getText().toString());

			}

			@Override
			public void afterTextChanged(Editable s) {

				Log.v("add",
						name.getText().toString().length()
								+ ":length=======groupName:"
								+ name.getText().toString());
				// Counts UTF-16 chars, e.g. "abc" shows 3, which is the same measure as the limit
				// of 12 in onClick.
				number.setText(""
						+ name.getText().toString().length());
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.return_Button:
			finish();
			break;
			
		case R.id.next_button:

			if(StringUtils.isNotBlank(name.getText().toString()))
			{
				// The limit is inclusive: 12 characters pass and 13 raise the toast.
				if(name.getText().toString().length()<=12)
				{
					Log.v("add", "==========userid:"+ScoGlobal.userData.getUserId());
			    	Intent intent = new Intent(this,AddGroupHeadActivity.class);
					intent.putExtra("groupName", name.getText().toString());
					
					startActivity(intent);
					// Finishing after the start means that going back from the next screen skips
					// this one.
					finish();
				}
				else
				{
					Toast.makeText(this,
							getResources().getString(R.string.add_friend_group_name_numbers), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Shown for empty or whitespace-only names, since isNotBlank rejects both.
				Toast.makeText(this,"\u7fa4\u7ec4\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
			
		}

	}
}
