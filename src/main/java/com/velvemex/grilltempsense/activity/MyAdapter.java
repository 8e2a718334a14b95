/*
 * Feeds an AdapterView with a list of preset foods followed by one extra "add" row, and keeps a
 * single checked row in selPos. Each data row shows a name, an icon, a temperature text and a
 * checkbox; checking the box updates selPos and notifies the OnAdapterClickListener. Taps on any
 * row, the add row included, go to onClickItem. A long press on a non-system food opens a popup at
 * the last touch point recorded by the touch listener, and its delete action removes the food from
 * the database and from the list.
 */
package com.velvemex.grilltempsense.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.PresetFood;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.PopupWindowUtil;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    /**
     * There is exactly one MENU-type row, the add row, and it always sits at position
     * getListSize(), after every food.
     */
    static final int ITEM_TYPE_DATA = 0;
    static final int ITEM_TYPE_MENU = 1;

    private List<PresetFood> list;
    private LayoutInflater inflater;
    private Context mActivity;
    private String tempUnit;
    /**
     * Raw screen coordinates of the latest touch on any row, read when a long press opens the
     * popup.
     */
    int onScreenX;
    int onScreenY;
    /**
     * Position of the one checked row; it is 0 at start.
     */
    private int selPos = 0;
    private OnAdapterClickListener onClickListener;

    /**
     * The popup most recently opened; while it is showing, touches on rows are consumed.
     */
    PopupWindow mPopupWindow;
    private PresetFoodDao foodDao;
    
    
    PresetFoodDao dao;


    MyAdapter(List<PresetFood> arrayList, Context context, String mTempUnit) {
        mActivity = context;
        inflater = LayoutInflater.from(context);
        tempUnit = mTempUnit;
        list = arrayList;
    }

    private int getListSize() {
        // A null list counts as empty, so the adapter still shows the add row on its own.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == getListSize() ? ITEM_TYPE_MENU : ITEM_TYPE_DATA;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // One more than the number of foods, for the add row; e.g. 3 foods give 4 rows, with
        // positions 0–2 as data and 3 as add.
        return getListSize() + 1;
    }

    @Override
    public PresetFood getItem(int i) {
        // Returns null for the add row (i = getCount() - 1) and whenever the list is empty.
        return (i < getCount() - 1 && getListSize() > 0) ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        ViewHolderAdd viewHolderAdd;
        // Recycled views come back per type; an add row's tag is null, so the cast below yields a
        // null holder that is only dereferenced for data rows.
        if (view == null) {
            if (type != ITEM_TYPE_DATA) {
                view = inflater.inflate(R.layout.item_temp_add, null);
                viewHolderAdd = new ViewHolderAdd();
                viewHolderAdd.tvAdd = view.findViewById(R.id.tv_add);
                view.setTag(null);
            } else {
                view = inflater.inflate(R.layout.item_temp_set, null);
                viewHolder = new ViewHolder();
                viewHolder.cbSeclet = view.findViewById(R.id.cb_selcet);
                viewHolder.ivIcon = view.findViewById(R.id.iv_type);
                viewHolder.tvName = view.findViewById(R.id.tv_type);
                viewHolder.tvTemp = view.findViewById(R.id.tv_temp);
                viewHolder.ivArrow = view.findViewById(R.id.iv_arrow_r);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (type == ITEM_TYPE_DATA) {
            final PresetFood mFood = getItem(position);
            viewHolder.tvName.setText(mFood.getName());
            viewHolder.ivIcon.setImageResource(mFood.getIconRes());
            // A positive level shows the level name with the max temperature, plus the arrow; e.g.
            // max 63 and unit "°C" give "<level name> 63°C".
            if (mFood.getLevel() > 0) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                viewHolder.tvTemp.setText(AppUtil.getTempLevelName(mActivity, mFood.getLevel()) + " " + mFood.getMaxTemp() + tempUnit);
            } else {
                viewHolder.ivArrow.setVisibility(View.GONE);
                // A range shows both ends, e.g. min 60, max 70 and unit "°C" give "60°C~70°C";
                // otherwise only the max is shown, "70°C".
                if (mFood.isTempRange()) {
                    viewHolder.tvTemp.setText(mFood.getMinTemp() + tempUnit + "~" + mFood.getMaxTemp() + tempUnit);
                } else {
                    viewHolder.tvTemp.setText(mFood.getMaxTemp() + tempUnit);
                }
            }

            // The listener is replaced before setChecked, so any change that setChecked fires
            // reports this row's position, not the position the recycled view showed before.
            // Unchecking still calls notifyDataSetChanged, and the redraw re-checks the row
            // because selPos is unchanged, so a tap cannot clear the checked row.
            viewHolder.cbSeclet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selPos = position;
                        if (onClickListener != null) {
                            onClickListener.onCheack(position);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            viewHolder.cbSeclet.setChecked(selPos == position);
        }

        final View finalView = view;

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // record onscreen x and y position
                onScreenX = (int) event.getRawX();
                onScreenY = (int) event.getRawY();
                // consume the touch while the popup window is showing
                return mPopupWindow != null && mPopupWindow.isShowing();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClickItem(position);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The add row (position list.size()) and system items get no popup. The row stays
                // disabled until the popup's dismiss listener enables it again.
                if (position != list.size()) {
                    if (!list.get(position).isSystemItem()) {
                        showPopupWindow(finalView, position, onScreenX, onScreenY);
                        finalView.setEnabled(false);
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * The delete action keeps the row position that was current when the popup was built.
     */
    private View getPopupWindowContentView(Context context, final int position) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_content_layout, null);

        TextView tvDelete = contentView.findViewById(R.id.menu_item2);
        tvDelete.setText("删除");
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        return contentView;
    }

    /**
     * The database row is deleted by the food's id before the list entry is removed, because the
     * id is read from that entry. A delete at or above the checked row moves the check up one row,
     * so it stays on its food (or goes to the row above the deleted one), and the listener hears it.
     */
    private void deleteItem(int position) {
    	dao = PresetFoodDao.getInstance(mActivity);
    	dao.delFood(list.get(position).getId());
        list.remove(position);
        if (position <= selPos) {
            // E.g. selPos 3 and a delete at 1 give 2; deleting row 0 while selPos is 0 keeps it at
            // 0.
            selPos = Math.max(selPos - 1, 0);
            if (onClickListener != null) {
                onClickListener.onCheack(selPos);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelPos(int selPos) {
        // No redraw is requested here; the new check appears on the next getView.
        this.selPos = selPos;
    }

    // do showPopupWindow
    private void showPopupWindow(final View anchorView, final int position, int x, int y) {
        final View contentView = getPopupWindowContentView(mActivity, position);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);

        //setOnDismissListener,enable anchorView's long click event.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchorView.setEnabled(true);
            }
        });

        // calculate popwindow position
        int[] location = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView, x, y);
        // The util returns x and y as the first two entries, used here as offsets from the
        // top-start corner of the window.
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    public void removeData(PresetFood data) {
        // Unlike deleteItem, both removeData methods leave the database and selPos unchanged.
        list.remove(data);
        notifyDataSetChanged();
    }

    public void removeData(int pos) {
        list.remove(pos);
        notifyDataSetChanged();
    }

    public void refreshData(List<PresetFood> arrayList) {
        // The new list is used as given and selPos is kept, so selPos may now point at a different
        // food.
        list = arrayList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox cbSeclet;
        ImageView ivIcon, ivArrow;
        TextView tvName;
        TextView tvTemp;
    }

    class ViewHolderAdd {
        TextView tvAdd;
    }

    public void setOnclickListener(OnAdapterClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    interface OnAdapterClickListener {
        /**
         * Both callbacks receive a row position: onCheack gets the newly checked row, and
         * onClickItem gets the tapped row, which may be the add row.
         */
        void onCheack(int id);

        void onClickItem(int id);
    }
}
