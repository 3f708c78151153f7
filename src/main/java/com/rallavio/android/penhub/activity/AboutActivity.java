/*
 * Builds an about screen whose title bar has a back button, whose link and mail views get click
 * listeners, and whose action bar shows an up arrow, a title and a colored background, with home
 * and the go-to-MyBox menu item leading to MyBoxActivity.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallavio.android.R;

public class AboutActivity extends BaseActivity
{
	@Override
	protected final void initViews()
	{
		super.initViews();
		
		((TextView) findViewById(R.id.tb_title)).setText(R.string.PREFERENCE_CATEGORY_06);
		
		Button btnMenu = (Button) findViewById(R.id.btn_title_left);
		btnMenu.setText(R.string.MSG_BTN_PRE);
		btnMenu.setVisibility(View.VISIBLE);
		// The left title button is reused as a back button: its label is set and it is made
		// visible before the close listener is attached.
		btnMenu.setOnClickListener(new AboutCloseClickListener(this));
		
		findViewById(R.id.VIEW_ABOUT_DOTNOTE_LINK).setOnClickListener(new LinkClickListener(this));
		((Button)findViewById(R.id.view_btn_mail_to_dotnote)).setOnClickListener(new MailClickListener(this));
	}
	
	@Override
	protected final void onReady()
	{
		super.onReady();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The layout is set before initViews, since every findViewById call there would otherwise
        // find no view.
        setContentView(R.layout.dotnote_about);
		initViews();
		
        ActionBar ab = getActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.VIEW_TITLE_INFO);
            int color = getResources().getColor(R.color.penhub_title_bg)       ;
            ab.setBackgroundDrawable(new ColorDrawable(color));
        }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        return super.onCreateOptionsMenu(menu);
    }
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Both handled ids end with MyBoxActivity started and this screen finished; after that,
		// and for any other id, the result comes from the superclass.
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			// falls through to open MyBox
		
		// 전체 도큐먼트 수신함으로 이동
		case R.id.menu_go_mybox:
			Intent intent = new Intent(this, MyBoxActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
