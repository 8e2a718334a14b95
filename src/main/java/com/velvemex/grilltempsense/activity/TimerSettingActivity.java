/*
 * Edits a timer on one Needle received as the serializable "needle" extra and hands the edited
 * object back as a RESULT_OK result under the same key. Two TimersPickers wheels, minutes 0 to 240
 * and seconds 0 to 59 in steps of 1, are built in initUI and embedded in two layout containers;
 * their pick listeners write into needle as the wheels move. Remove returns the needle with a zero
 * duration, while Set returns it only when the duration is non-zero, adding a start time and the
 * trimmed remark.
 */
package com.velvemex.grilltempsense.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.view.wheelview.TimersPickers;

public class TimerSettingActivity extends BaseActivity {

    private LinearLayout lrWheelMinute;
    private LinearLayout lrWheelSecond;
    private TimersPickers tpMinute;
    private TimersPickers tpSecond;
    private EditText etContent;
    private TextView tvTips;
    private Button btnRemove;
    private Button btnSet;
    private Needle needle;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_timer_setting;
    }

    @Override
    protected void initData() {
        // The extra must be present: initUI reads its minute and second with no null check, so a
        // missing extra fails there.
        needle = (Needle) getIntent().getSerializableExtra("needle");
    }

    @Override
    protected void findView() {
        lrWheelMinute = findViewById(R.id.lr_wheel1);
        lrWheelSecond = findViewById(R.id.lr_wheel_min);
        etContent = findViewById(R.id.et_content);
        tvTips = findViewById(R.id.tv_input_tips);
        btnRemove = findViewById(R.id.btn_remove);
        btnSet = findViewById(R.id.btn_set);

    }

    @Override
    protected void initListener() {
        etContent.addTextChangedListener(textWatcher);
        btnRemove.setOnClickListener(this);
        btnSet.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current character count against 200, e.g. 12 characters gives "12/200";
            // the count is not limited here.
            String newTips = s.length() + "/" + 200;
            tvTips.setText(newTips);
        }
    };

    @Override
    protected void initUI() {
        setTitleText(R.string.timer);

        tpMinute = new TimersPickers(this);
        tpMinute.setCanLoop(true);
        tpMinute.setLineVisible(false);
        tpMinute.setWheelModeEnable(true);
        tpMinute.setOffset(3);
        tpMinute.setRange(0, 240, 1);
        // Starts the wheel on the needle's saved minutes, so an existing timer opens on its own
        // value.
        tpMinute.setSelectedItem(needle.getMinute());
        tpMinute.setLabel(getString(R.string.minute));
        tpMinute.setSelectedTextColor(getResources().getColor(R.color.black));
        tpMinute.setOnNumberPickListener(new TimersPickers.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // shortValue holds the whole 0 to 240 minute range and byteValue below holds 0 to
                // 59, so neither narrowing loses data.
                needle.setMinute(item.shortValue());
            }
        });

        tpSecond = new TimersPickers(this);
        tpSecond.setCanLoop(true);
        tpSecond.setLineVisible(false);
        tpSecond.setWheelModeEnable(true);
        tpSecond.setOffset(3);
        tpSecond.setRange(0, 59, 1);
        tpSecond.setSelectedItem(needle.getSecond());
        tpSecond.setSelectedTextColor(getResources().getColor(R.color.black));
        tpSecond.setLabel(getString(R.string.second));
        tpSecond.setOnNumberPickListener(new TimersPickers.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                needle.setSecond(item.byteValue());
            }
        });
        // Only the pickers' content views are used, placed inline in the two containers.
        lrWheelMinute.addView(tpMinute.getContentView());
        lrWheelSecond.addView(tpSecond.getContentView());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnRemove) {
            // Clearing sets both parts to 0 but leaves the start time and remark as they were.
            needle.setMinute((short) 0);
            needle.setSecond((byte) 0);
            Intent intent = new Intent();
            intent.putExtra("needle", needle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == btnSet) {
            // A Set tap with both wheels at 0 does nothing and keeps the screen open. Values are
            // read from the wheels again here, so the result matches what is shown even without a
            // pick event.
            if (tpMinute.getSelectedItem().shortValue() > 0 || tpSecond.getSelectedItem().byteValue() > 0) {
                needle.setMinute(tpMinute.getSelectedItem().shortValue());
                needle.setSecond(tpSecond.getSelectedItem().byteValue());
                // Start time is epoch seconds narrowed to int, e.g. 1,700,000,000,000 ms becomes
                // 1,700,000,000.
                needle.setStarttime((int) (System.currentTimeMillis() / 1000));
                needle.setRemark(etContent.getText().toString().trim());
                Intent intent = new Intent();
                intent.putExtra("needle", needle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
