package com.calvaren.managerproject.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.ui.base.CodeActivity;

/**
 * Shows the push message screen. It sets the layout, titles the action bar with the push_message
 * string and wires the back arrow, which closes the screen.
 */
public class PushMessageActivity extends CodeActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        setContentView(R.layout.push_message);
        initActionBar();
    }

    private void initActionBar() {
        ImageView mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setImageResource(R.mipmap.white_back);
        mBack.setOnClickListener(this);
        TextView mtitle = (TextView) findViewById(R.id.title);
        mtitle.setText(getResources().getString(R.string.push_message));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has a listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }
}
