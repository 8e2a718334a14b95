/*
 * Lets the user choose which food preset sets a probe's target temperature. loadFoodData builds
 * one shared list: the eleven built-in foods, whose levels and temperatures come from the needle
 * and the "appConfig" preferences, followed by the presets from PresetFoodDao. MyAdapter shows
 * that list with an extra add row at the end, and selPos marks the single checked row. The set
 * button copies the checked preset into the needle and the remove button clears it. Both buttons
 * send the alarm range through BleHelper and return the needle as the result. initData has to run
 * before initUI, because it creates the adapter that initUI attaches.
 */
package com.velvemex.grilltempsense.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bean.PresetFood;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.view.TempLevelDialog;
import com.velvemex.grilltempsense.view.TempTypeDialog;
import com.velvemex.grilltempsense.view.wheelview.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectFoodActivity extends BaseActivity {
    /**
     * Intent key under which the checked row is passed to FoodTempSettingActivity for editing.
     */
    public final static String EXTRA_PRESET_FOOD = "preset_food";
    /**
     * Backing rows for MyAdapter. The adapter holds this same instance, so loadFoodData's clear
     * and refill change what it shows.
     */
    private final ArrayList<PresetFood> list = new ArrayList<>();
    private ListView listView;
    private Button btnRemove;
    private Button btnSet;
    private MyAdapter adapter;
    /**
     * Adapter position of the checked row. loadFoodData only changes it when an id matches, so
     * otherwise it keeps its previous value, or the last preset's when that lies past the end.
     */
    private int selPos = 0;
    private PresetFoodDao tempDao;
    private String tempUnit;
    private Needle needle;
    private SharedPreferences mSetting;
    private BleHelper bleHelper;

    @Override
    protected void initData() {
        tempDao = PresetFoodDao.getInstance(mActivity);
        mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
        // Unit symbol used only when rows are drawn, where AppUtil.getTemp gets it along with each
        // stored temperature.
        tempUnit = mSetting.getString("temp_unit", "℃");
        // The caller must supply the needle under "needle", because loadFoodData and initUI read
        // it without a null check.
        needle = (Needle) getIntent().getSerializableExtra("needle");
        // Fills list and sets selPos before the adapter is built around the same list.
        loadFoodData();
        adapter = new MyAdapter(list);
        bleHelper = BleHelper.getInstance(this);
    }

    /**
     * Rebuilds list in place: first the built-in foods in fixed order (indexes 0 to 10), then the
     * stored custom presets. It then moves selPos to the row whose id matches the needle's target.
     * The five parallel arrays below must keep the same length and order.
     */
    private void loadFoodData() {
        list.clear();
        int[] foodIds = {Constant.ID_DESIRED_TEMP_BEEF, Constant.ID_DESIRED_TEMP_VEAL, Constant.ID_DESIRED_TEMP_MUTTON, Constant.ID_DESIRED_TEMP_PORK, Constant.ID_DESIRED_TEMP_CHICKEN, Constant.ID_DESIRED_TEMP_TURKEY, Constant.ID_DESIRED_TEMP_FISH, Constant.ID_DESIRED_TEMP_HAMBURGER, Constant.ID_DESIRED_TEMP_BBQ_SMOKE, Constant.ID_DESIRED_TEMP_HOT_SMOKE, Constant.ID_DESIRED_TEMP_COLD_SMOKE};
        String[] foodNames = {getString(R.string.desired_temp_beef), getString(R.string.veal), getString(R.string.desired_temp_mutton), getString(R.string.desired_temp_pork), getString(R.string.desired_temp_chicken), getString(R.string.turkey), getString(R.string.desired_temp_fish), getString(R.string.hamburger), getString(R.string.desired_temp_bbq_smoke), getString(R.string.desired_temp_hot_smoke), getString(R.string.cold_smoke)};
        int[] iconRes = {R.drawable.temp_beef, R.drawable.temp_veal, R.drawable.temp_mutton, R.drawable.temp_pork, R.drawable.temp_chicken, R.drawable.temp_turkey, R.drawable.temp_fish, R.drawable.temp_hamburger, R.drawable.temp_bbqsmoke, R.drawable.temp_hotsmoke, R.drawable.cold_smoke};
        // Defaults in ℃ for level-0 items. Beef, veal and mutton have 0 here because their values
        // come from the level table instead.
        int[] defaultTempMins = {0, 0, 0, Constant.TEMP_PORK, Constant.TEMP_CHICKEN, Constant.TEMP_TURKEY, Constant.TEMP_FISH, Constant.TEMP_HAMBURGER, Constant.TEMP_BBQ_SMOKE_MIN, Constant.TEMP_HOT_SMOKE_MIN, Constant.TEMP_COLD_SMOKE_MIN};
        int[] defaultTempMaxs = {0, 0, 0, Constant.TEMP_PORK, Constant.TEMP_CHICKEN, Constant.TEMP_TURKEY, Constant.TEMP_FISH, Constant.TEMP_HAMBURGER, Constant.TEMP_BBQ_SMOKE_MAX, Constant.TEMP_HOT_SMOKE_MAX, Constant.TEMP_COLD_SMOKE_MAX};
        for (int i = 0; i < foodIds.length; i++) {
            PresetFood tempItem = new PresetFood();
            tempItem.setId(foodIds[i]);
            tempItem.setName(foodNames[i]);
            tempItem.setIconRes(iconRes[i]);
            // 牛肉、羊肉、小牛肉使用熟度等级
            if (tempItem.getId() != Constant.ID_DESIRED_TEMP_BEEF &&
                    tempItem.getId() != Constant.ID_DESIRED_TEMP_MUTTON &&
                    tempItem.getId() != Constant.ID_DESIRED_TEMP_VEAL) {
                tempItem.setLevel((byte) 0);
            } else {
                tempItem.setLevel(Constant.DONENESS_RARE);
            }
            // The food the needle is already set to takes the needle's level, so that row reopens
            // at the doneness chosen last time.
            if (needle.getDesiredTempId() == tempItem.getId()) {
                tempItem.setLevel(needle.getLevel());
            }
            float minTemp = 0f;
            float maxTemp = 0f;
            // Saved temperatures are keyed by id and level, so each doneness has its own saved
            // pair; for an id of 5 at level 0 the keys are desired_temp_min_item_5_0 and
            // desired_temp_max_item_5_0.
            if (tempItem.getLevel() == 0) {
                minTemp = mSetting.getFloat("desired_temp_min_item_" + tempItem.getId() + "_" + tempItem.getLevel(), defaultTempMins[i]);
                maxTemp = mSetting.getFloat("desired_temp_max_item_" + tempItem.getId() + "_" + tempItem.getLevel(), defaultTempMaxs[i]);
            } else {
                // Leveled rows fall back to the level's ℃ temperature, cut to a whole number by
                // the int cast, for both min and max.
                minTemp = mSetting.getFloat("desired_temp_min_item_" + tempItem.getId() + "_" + tempItem.getLevel(), (int) AppUtil.getLevelTemp("℃", tempItem.getLevel()));
                maxTemp = mSetting.getFloat("desired_temp_max_item_" + tempItem.getId() + "_" + tempItem.getLevel(), (int) AppUtil.getLevelTemp("℃", tempItem.getLevel()));
            }
            tempItem.setMinTemp(minTemp);
            tempItem.setMaxTemp(maxTemp);
            // Marks the row as built-in, so the long-press delete dialog is not offered for it.
            tempItem.setSystemItem(true);
            list.add(tempItem);
        }
        // 读取自定义预设
        ArrayList<PresetFood> datalist = tempDao.getData();
        // A null or empty result from the DAO leaves only the built-in rows.
        if (datalist != null && datalist.size() > 0) {
            list.addAll(datalist);
        }
        // 遍历查询默认选中项
        for (int i = 0; i < list.size(); i++) {
            if (needle.getDesiredTempId() == list.get(i).getId()) {
                selPos = i;
                break;
            }
        }
        // list always holds the eleven built-in rows, so list.size() - 1 is at least 10 and the
        // index never goes negative.
        selPos = Math.min(selPos, list.size() - 1);
    }

    @Override
    protected void findView() {
        listView = findViewById(R.id.list);
        btnRemove = findViewById(R.id.btn_remove);
        btnSet = findViewById(R.id.btn_set);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
        btnRemove.setOnClickListener(this);
        btnSet.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        setTitleText(getString(R.string.desired_temp), ConvertUtils.toPx(18.0F));
        // The subtitle shows the needle's id and name through a format string.
        setSmallTitle(getString(R.string.needle_num, needle.getId(), needle.getName()));
        // This right icon is ivRight, the edit button handled in onClick.
        setRightIconVisible(true, R.drawable.ic_edit);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_temp_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(TAG + " onResume----------");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivRight) {
            // Opens the editor for the checked row. The request is handled in onActivityResult.
            PresetFood item = adapter.getItem(selPos);
            Intent it = new Intent(mActivity, FoodTempSettingActivity.class);
            it.putExtra(EXTRA_PRESET_FOOD, item);
            startActivity4Result(it, Constant.REQCODE_SET_TEMP);
        } else if (v == btnRemove) {
            // Clearing zeroes the target range and timer and puts back the gray icon and the
            // generic food name.
            needle.setDesiredTempId(0);
            needle.setIconRes(R.drawable.bkg_gray);
            needle.setName(getString(R.string.food));
            needle.setLevel((byte) 0);
            needle.setDesiredTempMin(0f);
            needle.setDesiredTempMax(0f);
            needle.setCountTime(0);
            // Sends max before min, so for a cleared needle this is the zeroed pair for its id.
            bleHelper.setAlarmTemp(needle.getId(), needle.getDesiredTempMax(), needle.getDesiredTempMin());
            Intent intent = new Intent();
            intent.putExtra("needle", needle);
            // The caller gets the changed needle under "needle"; this screen stores nothing
            // itself.
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == btnSet) {
            PresetFood item = adapter.getItem(selPos);
            // Copies id, icon, name, level and range from the checked row, including a level
            // picked in the dialog but not saved.
            needle.setDesiredTempId(item.getId());
            needle.setIconRes(item.getIconRes());
            needle.setName(item.getName());
            needle.setLevel(item.getLevel());
            needle.setDesiredTempMin(item.getMinTemp());
            needle.setDesiredTempMax(item.getMaxTemp());
            // Resets the last alarm time and restarts the cook timer at the current Unix time in
            // seconds, cast to int.
            needle.setLastAlarmTime(0);
            needle.setCountTime((int) (System.currentTimeMillis() / 1000));
            bleHelper.setAlarmTemp(needle.getId(), needle.getDesiredTempMax(), needle.getDesiredTempMin());
            Intent intent = new Intent();
            intent.putExtra("needle", needle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Editing and creating may change preferences or the database, so the whole list is
            // rebuilt. refreshData receives the same list instance.
            if (requestCode == Constant.REQCODE_CREATE_PRESET || requestCode == Constant.REQCODE_SET_TEMP) {
                // Invalidating first tells the ListView that the old rows are gone while the list
                // is cleared and refilled.
                adapter.notifyDataSetInvalidated();
                loadFoodData();
                adapter.refreshData(list);
            }
        }
    }

    private final AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The last position is the add row, which has no preset behind it.
            if (position != adapter.getCount() - 1) {
                final PresetFood item = adapter.getItem(position);
                if (!item.isSystemItem()) {
                    new AlertDialog.Builder(mActivity).setTitle(getString(R.string.tips)).setIcon(android.R.drawable.ic_delete).setItems(new String[]{getString(R.string.delete), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Deleting the checked row or one above it moves the check up
                                    // one row, so it stays on its preset (or goes to the row above
                                    // the deleted one). Only rows from index 11 can be deleted, so
                                    // selPos stays at 10 or higher.
                                    if (position <= selPos) {
                                        selPos--;
                                    }
                                    // The preset leaves the database before its row leaves the
                                    // list; the row is matched by object, not by position.
                                    tempDao.delFood(item.getId());
                                    adapter.removeItem(item);
                                    break;
                            }
                        }
                    }).setCancelable(true).show();
                    // Consumed, so the press fires no item click beside the dialog.
                    return true;
                }
            }
            return false;
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The "add" row asks for a temperature type, then starts CreatePresetActivity.
            if (position == adapter.getCount() - 1) {
                TempTypeDialog dialog = new TempTypeDialog(mActivity);
                dialog.setTypeSelectedListener(new TempTypeDialog.OnTempTypeSelectedListener() {
                    @Override
                    public void onTempTypeSelected(byte type) {
                        Intent it = new Intent(mActivity, CreatePresetActivity.class);
                        // The chosen type byte goes along as "temp_type", and the result comes
                        // back in onActivityResult as REQCODE_CREATE_PRESET.
                        it.putExtra("temp_type", type);
                        startActivity4Result(it, Constant.REQCODE_CREATE_PRESET);
                    }
                });
                dialog.show();
            } else {
                // A tap on another row only moves the check; the redraw clears the old checkbox.
                if (selPos != position) {
                    selPos = position;
                    adapter.notifyDataSetChanged();
                } else {
                    // A second tap on the checked row opens the doneness picker, but only for rows
                    // with a level above 0.
                    final PresetFood item = adapter.getItem(position);
                    if (item.getLevel() > 0) {
                        TempLevelDialog dialog = new TempLevelDialog(mActivity);
                        dialog.setLevelSelectedListener(new TempLevelDialog.OnTempLevelSelectedListener() {
                            @Override
                            public void onTempLevelSelected(byte level) {
                                // The new level is kept only in this row object, and the next
                                // loadFoodData builds the row again from the needle's level.
                                item.setLevel(level);
                                // Reads the saved pair for the new level; for example, level 3
                                // reads the keys ending in _3 and falls back to that level's ℃
                                // value.
                                float minTemp = mSetting.getFloat("desired_temp_min_item_" + item.getId() + "_" + item.getLevel(), (int) AppUtil.getLevelTemp("℃", item.getLevel()));
                                float maxTemp = mSetting.getFloat("desired_temp_max_item_" + item.getId() + "_" + item.getLevel(), (int) AppUtil.getLevelTemp("℃", item.getLevel()));
                                item.setMinTemp(minTemp);
                                item.setMaxTemp(maxTemp);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    };

    /**
     * Feeds the rows plus one trailing add row: positions 0 to size-1 are presets (ITEM_TYPE_DATA)
     * and position size is the add row (ITEM_TYPE_MENU). With 13 presets, getCount is 14 and
     * position 13 is the add row.
     */
    class MyAdapter extends BaseAdapter {

        static final int ITEM_TYPE_DATA = 0;
        static final int ITEM_TYPE_MENU = 1;
        private List<PresetFood> list;
        private LayoutInflater inflater = LayoutInflater.from(SelectFoodActivity.this);

        MyAdapter(List<PresetFood> list) {
            this.list = list;
        }

        private int getListSize() {
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getListSize()) {
                return ITEM_TYPE_MENU;
            } else {
                return ITEM_TYPE_DATA;
            }
        }

        @Override
        public int getCount() {
            return getListSize() + 1;
        }

        @Override
        public PresetFood getItem(int position) {
            // Returns null for the add row, so callers must not pass getCount() - 1.
            if (position < getCount() - 1 && getListSize() > 0) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so the listeners go by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            ViewHolderAdd viewHolderAdd = null;
            int type = getItemViewType(position);
            // The ListView recycles views per view type, so a given convertView always matches the
            // type being drawn.
            if (convertView == null) {
                switch (type) {
                    case ITEM_TYPE_DATA:
                        convertView = inflater.inflate(R.layout.item_temp_set, null);
                        viewHolder = new ViewHolder();
                        viewHolder.cbSeclet = convertView.findViewById(R.id.cb_selcet);
                        viewHolder.ivIcon = convertView.findViewById(R.id.iv_type);
                        viewHolder.tvName = convertView.findViewById(R.id.tv_type);
                        viewHolder.tvTemp = convertView.findViewById(R.id.tv_temp);
                        viewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow_r);
                        convertView.setTag(viewHolder);
                        break;
                    case ITEM_TYPE_MENU:
                        convertView = inflater.inflate(R.layout.item_temp_add, null);
                        viewHolderAdd = new ViewHolderAdd();
                        viewHolderAdd.tvAdd = convertView.findViewById(R.id.tv_add);
                        // Nothing is bound to the add row later, so it keeps no holder.
                        convertView.setTag(null);
                        break;
                }
            } else {
                switch (type) {
                    case ITEM_TYPE_DATA:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            if (type == ITEM_TYPE_DATA) {
                PresetFood item = getItem(position);
                viewHolder.tvName.setText(item.getName());
                viewHolder.ivIcon.setImageResource(item.getIconRes());
                // Leveled rows show the level name and the max temperature, and the arrow marks
                // that a second tap opens the level picker.
                if (item.getLevel() > 0) {
                    viewHolder.ivArrow.setVisibility(View.VISIBLE);
                    viewHolder.tvTemp.setText(AppUtil.getTempLevelName(mActivity, item.getLevel()) + " " +
                            ((int) AppUtil.getTemp(tempUnit, item.getMaxTemp())) + tempUnit);
                } else {
                    viewHolder.ivArrow.setVisibility(View.GONE);
                    if (item.isTempRange()) {
                        // A range of 100 to 110 stored in ℃ shows as "100℃~110℃" when the unit is
                        // ℃; each value is converted and then cut by the int cast.
                        viewHolder.tvTemp.setText(((int) AppUtil.getTemp(tempUnit, item.getMinTemp())) + tempUnit + "~" + ((int) AppUtil.getTemp(tempUnit, item.getMaxTemp())) + tempUnit);
                    } else {
                        viewHolder.tvTemp.setText(((int) AppUtil.getTemp(tempUnit, item.getMaxTemp())) + tempUnit);
                    }
                }
                // The listener is set before setChecked, so a recycled checkbox no longer calls
                // the listener of the row it showed before. setChecked below then fires this
                // listener whenever the state changes.
                viewHolder.cbSeclet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a box moves selPos here. Unchecking leaves selPos alone, so the
                        // redraw checks the same box again and one row always stays checked.
                        if (isChecked) {
                            selPos = position;
                        }
                        notifyDataSetChanged();
                    }
                });
                viewHolder.cbSeclet.setChecked(selPos == position);
            }
            return convertView;
        }

        public void refreshData(List<PresetFood> list) {
            // Replaces the backing list and redraws every row.
            this.list = list;
            notifyDataSetChanged();
        }

        public void removeItem(PresetFood item) {
            // An empty list makes this a no-op; an item not in the list leaves it unchanged but
            // the rows are still redrawn.
            if (getListSize() > 0) {
                list.remove(item);
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            CheckBox cbSeclet;
            ImageView ivArrow;
            ImageView ivIcon;
            TextView tvName;
            TextView tvTemp;
        }

        class ViewHolderAdd {
            TextView tvAdd;
        }
    }
}
