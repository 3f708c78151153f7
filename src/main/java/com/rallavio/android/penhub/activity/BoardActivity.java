/*
 * Lists notice or help board posts, chosen by an integer category code in the launching intent's
 * extras. onCreate inflates the layout, initViews binds the title, back button and list, and
 * onReady maps the code to a NoticeType, sets the matching title and fills the list through
 * BoardAdapter. The rows come from BoardDao for the device's country code in the Use state. The
 * menu opens MyBoxActivity or DOTnotePreferenceActivity and finishes this screen.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.BoardAdapter;
import com.rallavio.android.penhub.data.NoticeType;
import com.rallavio.android.penhub.data.UsageState;
import com.rallavio.android.penhub.database.BoardDao;

import java.util.ArrayList;

public class BoardActivity extends BaseActivity {
    /**
     * Key under which callers put the category code as an int.
     */
    public static String EXTRA_BOARD_CATEGORY = "EXTRA_BOARD_CATEGORY";
    private TextView titleText = null;
    private Button leftButton = null;

    private ListView boardList = null;
    private ArrayList boardItems = null;

    @Override
    protected final void initViews() {
        titleText = (TextView) findViewById(R.id.tb_title);
        leftButton = (Button) findViewById(R.id.btn_title_left);
        leftButton.setText(R.string.MSG_BTN_PRE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new BoardCloseListener(this));
        boardList = (ListView) findViewById(R.id.lv_board);
        boardList.setOnItemClickListener(new BoardItemClickListener(this));
    }

    @Override
    protected final void onReady() {
        try {
            Bundle extras = this.getIntent().getExtras();
            // Missing extras throw here and are caught below in the same way as an unsupported
            // category.
            NoticeType category = NoticeType.fromCode(extras.getInt(EXTRA_BOARD_CATEGORY));

            switch (category) {
            case Notice:
                titleText.setText(getString(R.string.BOARD_NOTICE));
                break;
            case Help:
                titleText.setText(getString(R.string.BOARD_HELP));
                break;
            // Any category other than Notice or Help becomes an exception carrying the
            // wrong-access message, which the catch shows to the user.
            default:
                throw new Exception(this.getString(R.string.MSG_ERROR_WRONG_ACCESS));
            }

            this.boardItems = new BoardDao(this).queryBoards(category, this.getCountryCode(), UsageState.Use);
            BoardAdapter adapter = new BoardAdapter(BoardActivity.this, boardItems);
            boardList.setAdapter(adapter);
        } catch (Exception e) {
            // A failure leaves the list without an adapter and shows the exception's message as a
            // short delayed message.
            e.printStackTrace();
            showDelayedMessage(e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dotnote_board);
        initViews();
        onReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.board_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int id, MenuItem item) {
        switch (item.getItemId()) {
        // Both menu targets replace this screen: the new activity starts and this one finishes.
        case R.id.menu_go_mybox:
            startActivity(new Intent(this, MyBoxActivity.class));
            finish();
            break;
        case R.id.menu_go_preference:
            startActivity(new Intent(this, DOTnotePreferenceActivity.class));
            finish();
            break;
        }
        return super.onMenuItemSelected(id, item);
    }
}
