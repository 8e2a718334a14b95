/*
 * Same flow as the other feedback screen, using the activity_feedback_ch layout. The message text
 * goes to a mail app through the chooser, addressed to the address shown on screen, with the
 * feedback string as subject; a blank message only shows a toast.
 */
package com.velvemex.grilltempsense.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvemex.grilltempsense.R;

public class FeedbackchActivity extends BaseActivity {
    private TextView tvEmail;
    private EditText etContent;
    private Button btnSend;
    @Override
    protected void initData() {
    }
    @Override
    protected void findView() {
        tvEmail = findViewById(R.id.tv_email);
        etContent = findViewById(R.id.et_content);
        btnSend = findViewById(R.id.btn_send);
    }

    @Override
    protected void initListener() {
        btnSend.setOnClickListener(this);
    }
    @Override
    protected void initUI() {
        tvTitle.setText(R.string.feedback);
        tvEmail.setText("support@mail.example");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the send button is handled here; BaseActivity's onClick runs first for every click.
        if(v == btnSend) {
            String send_email = tvEmail.getText().toString();
            // Trimmed before the check, so whitespace alone is treated as empty and nothing is
            // sent.
            String send_msg = etContent.getText().toString().trim();
            if(!TextUtils.isEmpty(send_msg)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                // Recipient comes from the label's current text; EXTRA_EMAIL expects an array of
                // addresses.
                String[] tos = {send_email};//send_email接收报告邮箱
                String title = getString(R.string.feedback);
                
                intent.putExtra(Intent.EXTRA_EMAIL, tos);//设置邮箱
                intent.putExtra(Intent.EXTRA_SUBJECT, title);//设置邮件标题
                
                intent.putExtra(Intent.EXTRA_TEXT, send_msg);//发送的邮件内容信息
                
                //启动系统现有邮箱
                startActivity(Intent.createChooser(intent, ""));
            }else{
                Toast.makeText(this, R.string.tips_content_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_feedback_ch;
    }
}
