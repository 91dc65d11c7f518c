/*
 * The native page that TestModule.gotoNativePage opens: the button returns the field's text as
 * the "respond" extra with RESULT_OK; leaving with back returns no result.
 */
package com.zallabex.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText respond = new EditText(this);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("respond", respond.getText().toString()));
            finish();
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(respond);
        page.addView(send);
        setContentView(page);
    }
}
