/*
 * Lists the Bluetooth LE devices found by a scan. When the user picks one, it saves the device's
 * name and address to the "appConfig" preferences, opens MainActivity with the device as
 * EXTRA_DEVICE, and finishes. A scan starts from the search checkbox, or by itself after a
 * location permission grant when isFistInit is false. Before scanning, the code checks the GPS
 * provider (API 28 and up), then Bluetooth, then the fine-location permission. Scan callbacks fill
 * BleAdapter, which empties itself at each scan start and drops devices whose address it already
 * holds. A non-null tag on the checkbox marks a check made by code, so the change listener skips
 * it.
 */
package com.velvemex.grilltempsense.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.BleScanListener;
import com.velvemex.grilltempsense.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private BleHelper bleHelper;
    private ListView listView;

    public static final String EXTRA_DEVICE = "device";

    private View vDeviceLayout;
    private View vTip1;
    private TextView tvTips;
    private View vLoadingLayout;
    private ImageView ivAnim;
    private Animation animation;
    private CheckBox cbSearch;
    private BleAdapter adapter;

    /**
     * Intent extra "from"; only the exact value "splash" hides the back icon in initUI.
     */
    private String from;

    /**
     * Set true only when initUI finds Bluetooth already on, and set false when the user ticks the
     * search box. While true, a permission grant does not start a scan by itself.
     */
    private boolean isFistInit;
    /**
     * Request code for the location permission. onRequestPermissionsResult also accepts code 2.
     */
    private int REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Kept in a field so showLocation can tell that a dialog is already up and won't open a second
     * one.
     */
    AlertDialog dialog;

    private SharedPreferences mSetting;

    @Override
    protected void initData() {
        mSetting = getSharedPreferences("appConfig", Activity.MODE_PRIVATE);
        from = getIntent().getStringExtra("from");
        bleHelper = BleHelper.getInstance(this);
        // Spins the scan icon about its own centre, from 0 to 360 degrees, one turn per second,
        // repeating until the view is hidden.
        animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);//设置动画持续周期
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
    }

    @Override
    protected void findView() {
        cbSearch = findViewById(R.id.cb_search);
        vTip1 = findViewById(R.id.tv_tips1);
        tvTips = findViewById(R.id.tv_tips2);
        vLoadingLayout = findViewById(R.id.layout_scan_anim);
        vDeviceLayout = findViewById(R.id.layout_device);
        ivAnim = findViewById(R.id.iv_anim);
        listView = findViewById(R.id.list);
    }

    @Override
    protected void initListener() {
        cbSearch.setOnCheckedChangeListener(onCheckedChangeListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void initUI() {
        setTitleText(R.string.hcitool_scan);
        if(isFromSplash()){
            ivLeft.setVisibility(View.GONE);
        }else{
            ivLeft.setVisibility(View.VISIBLE);
        }

        String text = getString(R.string.search_device_tips3);
        tvTips.setText(text);
        // Adds an empty view as the list footer.
        listView.addFooterView(new View(this));//增加底部栏
        adapter = new BleAdapter();
        listView.setAdapter(adapter);//init 绑定adapter
        // If Bluetooth is off, the permission check waits until the enable request returns
        // RESULT_OK. isFistInit stays false on this path, so a later grant starts scanning
        // by itself.
        if (!bleHelper.isBluetoothOpen()) {
            //请求打开蓝牙，结果在onActivityResult中处理
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, BleHelper.REQCODE_OPEN_BT);
            return;
        }
        // This path leaves isFistInit true, so granting this first request only enables scanning;
        // the user still has to tick the box.
        isFistInit = true;
        checkPermission();//检查ACCESS_FINE_LOCATION有没有被授权
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. If the user declines to turn Bluetooth on,
        // nothing more happens until the box is ticked again.
        if (resultCode == RESULT_OK) {
            if (requestCode == BleHelper.REQCODE_OPEN_BT) {//蓝牙开启请求返回
                checkPermission();
            }
            // Request code 887 only writes a log line.
            if(requestCode == 887){
                Log.e("onActivityResult", "887");
            }
        }
    }

    /**
     * Returns true if the permission is already granted. Otherwise it starts the request, which
     * runs asynchronously, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from system settings with location still off shows
        // the dialog again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isSupportGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//获取GPS是否开启

            //如果GPS未开启
            if (!isSupportGPS) {
                //提示用户打开位置信息
                showLocation();
            }
        }
    }

    /**
     * Both buttons only close the dialog; neither opens the location settings. The dialog can't be
     * cancelled by back or an outside touch, so the user has to press a button.
     */
    public void showLocation(){
        if(dialog!=null&&dialog.isShowing()) return;
        dialog = new AlertDialog.Builder(this)
                .setTitle("Please allow Location-Based Service permission")
                .setMessage("Go to 'Setting'-'Location Services',and set to Enable")
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listeners are set after show() because AlertDialog.getButton returns null until the
        // dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log(TAG + " onRequestPermissionsResult permissions:" + Arrays.toString(permissions) + ",grantResults:" + Arrays.toString(grantResults));
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION || requestCode == 2 ) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // Scans start here only after a tick of the box or an accepted Bluetooth request
                // has cleared isFistInit.
                if (!isFistInit) {
                    //如果不是第一次需要开始扫描
                    cbSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cbSearch.setTag("ok");//标记为程序勾选，跳过onCheckedChanged的处理
                            cbSearch.setChecked(true);//rescan start
                            //开始扫描
                            bleHelper.scanBleDevice(scanListener);
                            vTip1.setVisibility(View.GONE);
                            vLoadingLayout.setVisibility(View.VISIBLE);
                            ivAnim.startAnimation(animation);
                            vDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);

                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.tips_require_permission, Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_device_list;
    }

    /**
     * Only ticking does anything. Unticking reaches none of the branches, so no scan is stopped
     * here.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            LogUtil.log(TAG + " onCheckedChanged isChecked:" + isChecked + ",tag:" + tag);
            if (tag != null) {
                buttonView.setTag(null);
                return;
            }
            if (isChecked) {
                //检测定位是否开启，定位开启广播才能扫描到设备
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isSupportGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//获取GPS是否开启

                    //如果GPS未开启
                    if (!isSupportGPS) {
                        //checkbox重置
                        cbSearch.setChecked(false);
                        //提示用户打开位置信息
                        showLocation();
                        return;
                    }
                }
                if (!bleHelper.isBluetoothOpen()) {
                    cbSearch.setChecked(false);
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BleHelper.REQCODE_OPEN_BT);
                    return;
                }
                // Cleared before the permission check so that, if a request is started, a grant
                // will start the scan.
                isFistInit = false;
                if(checkPermission()) {
                    //开始扫描
                    bleHelper.scanBleDevice(scanListener);
                    vTip1.setVisibility(View.GONE);
                    vLoadingLayout.setVisibility(View.VISIBLE);
                    ivAnim.startAnimation(animation);
                    vDeviceLayout.setVisibility(View.VISIBLE);
                }else{
                    // The permission request is still pending. The box is unticked here and
                    // re-ticked by the grant callback if the user allows it.
                    cbSearch.setChecked(false);
                }
            }
        }
    };

    /**
     * Saves the name and the address with two separate commits, then hands the device to
     * MainActivity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
     * removes the activities above it.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BleDevice device = (BleDevice) (parent.getItemAtPosition(position));
            mSetting.edit().putString("device_name", device.deviceName).commit();
            mSetting.edit().putString("device_address", device.address).commit();
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_DEVICE, device);
            startActivity(intent);   //开始跳转至MainActivity
            finish();
        }
    };

    /**
     * onBleScan posts to the UI thread before touching the adapter. onScanStart and onScanFinish
     * change views directly, so they have to be called on the main thread.
     */
    private BleScanListener scanListener = new BleScanListener() {
        @Override
        public void onScanStart() {//扫描开始
            // Each scan begins with an empty list, so devices that have gone away drop out.
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFinish() {//扫描结束
            // Only the spinner layout is hidden; devices found so far stay listed.
            vLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onBleScan(final BleDevice device) {
            LogUtil.log(TAG + " onBleScan device:" + device);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws only when a new address was added, not for repeated sightings.
                    if (adapter.addBleDevice(device)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Compares with "splash" exactly and by case; a missing extra (null) returns false.
     */
    private boolean isFromSplash() {
        if ("splash".equals(from)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds a single list that it changes in place. clearData and addBleDevice both work on it,
     * and getData returns that same list.
     */
    class BleAdapter extends BaseAdapter{
        private List<BleDevice> list = new ArrayList<BleDevice>();//始终只有一个list，add也是在这个list上进行
        private LayoutInflater inflater;

        BleAdapter(){
            inflater = LayoutInflater.from(DeviceListActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BleDevice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks find the device through getItemAtPosition instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(null == convertView){
                // Inflated with no parent, so the root layout params of the row layout are not
                // applied.
                convertView = inflater.inflate(R.layout.list_device_item, null);
                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvMac = convertView.findViewById(R.id.tv_mac);
                holder.tvState = convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            BleDevice device = getItem(position);
            holder.tvName.setText(device.deviceName);
            holder.tvMac.setText(device.address);
            // The "connected" label shows only on the row whose address equals BleHelper's
            // address, and only while isConnected() is true. Every other row hides it, which also
            // clears the label on recycled rows.
            if(device.address.equals(bleHelper.getAddress())){
                if(bleHelper.isConnected()){
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText(R.string.device_connected);
                } else {
                    holder.tvState.setVisibility(View.GONE);
                }
            }else{
                holder.tvState.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder{//view重复使用的优化，解决频繁findView花时间
            TextView tvName;//列表项的几个TextView
            TextView tvMac;
            TextView tvState;
        }

        /**
         * Scans the list linearly for the same address and returns true only when it appends. For
         * example, with devices A and B listed, another device with A's address returns false and
         * the list is unchanged.
         */
        public boolean addBleDevice(BleDevice bleDevice){
            Iterator<BleDevice> iter = list.iterator();
            while(iter.hasNext()){
                BleDevice device = iter.next();
                if(device.address.equals(bleDevice.address)){//Mac相同则已存在，不重复添加
                    return false;
                }
            }
            list.add(bleDevice);
            return true;
        }

        public List<BleDevice> getData(){
            return list;
        }

        public void clearData(){
            list.clear();
        }
    }

    /**
     * Forwards to BaseActivity only; clicks in this screen go through the list and checkbox
     * listeners.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
