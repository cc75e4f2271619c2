/*
 * Shows the device's contacts that have phone numbers as a checkable list. initData starts a
 * background thread that queries the contacts provider into list, one entry per phone number. The
 * main-thread Handler then sorts that list and attaches Madapter. Checked state lives in map,
 * keyed by row position as a string. Row clicks, checkbox clicks and the select-all and
 * select-none buttons all write that state, and getView reads it back whenever a row is bound.
 */
package com.melnotix.mainmodule.activity;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.response.UserAddressBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSShareActivity extends BaseActivity implements View.OnClickListener {
    private Button allSelect, allUnselect, backupButton;
    private ListView listView;
    /**
     * Maps a position string to a Boolean checked flag, such as "0" to true. getView casts the
     * value, so every position needs an entry before its row is drawn.
     */
    private Map<String, Object> map;
    /**
     * Contacts as name-and-number entries, sorted once loading ends; list positions are the keys
     * used in map.
     */
    private List<UserAddressBook> list;

    /**
     * Runs on the main thread once the loader thread has filled list. Sorting before the adapter
     * is set makes positions, and so map keys, refer to the sorted order. UserAddressBook must be
     * Comparable for Collections.sort. Once the screen is destroyed, list is null and nothing is
     * shown.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                map.put(i + "", false);
            }
            Collections.sort(list);
            listView.setAdapter(new Madapter());
            dismissProgressDialog();
            super.handleMessage(msg);
        }
    };

    @Override
    public int viewById() {
        return R.layout.activity_smsshare;
    }

    @Override
    protected void initView() {
        // Both collections are created here, before initData starts the loader that fills list.
        list = new ArrayList<UserAddressBook>();
        map = new HashMap<String, Object>();
        listView = $(R.id.user_address_book_list_backup);
        allSelect = (Button) $(R.id.user_address_book_all_select);
        allUnselect = $(R.id.user_address_book_all_unselect);
        backupButton = $(R.id.user_address_book_selected_backup);
        allSelect.setOnClickListener(this);
        allUnselect.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        listView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void initData() {
        this.showBackBtn();
        this.setTitle("短信分享");
        showProgressDialog();
        // Contact queries run off the main thread; the Handler dismisses the progress dialog once
        // the list is attached.
        new Thread(new loadAddressBookFromlocal()).start();
    }

    @Override
    protected void onDestroy() {
        map = null;
        list = null;
        super.onDestroy();
    }

    /**
     * 读取本地通讯录
     */
    private class loadAddressBookFromlocal implements Runnable {
        @Override
        public void run() {
            getColumnData();
        }

    }

    /**
     * 读取手机通讯录方法
     */
    private void getColumnData() {
        // The loader keeps its own reference, as onDestroy sets the field to null.
        List<UserAddressBook> list = this.list;
        // Queries every contact, then runs a phone query for each contact flagged as having a
        // number. A contact with two numbers therefore yields two entries that share one name.
        Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contantId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER arrives as a string; a value above zero means phone rows exist for
            // this contact.
            if (Integer.parseInt(hasPhone) > 0) {
                // The selection concatenates the contact id, so only this contact's phone rows
                // match.
                Cursor cursor1 = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contantId, null, null);
                while (cursor1.moveToNext()) {
                    UserAddressBook userAddressBook = new UserAddressBook();
                    userAddressBook.setCn(name);
                    userAddressBook.setNo(cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    list.add(userAddressBook);
                }
                cursor1.close();
            }
        }
        // Sent after every contact has been read; the Handler does not check the message's value.
        handler.sendEmptyMessage(1);
        cursor.close();
    }

    class Madapter extends BaseAdapter {
        /**
         * Replaces map with every position unchecked, so attaching a new adapter clears any
         * earlier selection.
         */
        public Madapter() {
            map = new HashMap<String, Object>();
            for (int i = 0; i < list.size(); i++) {
                map.put(i + "", false);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled rows keep their holder in the view tag, so binding them skips findViewById.
            final ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(SMSShareActivity.this).inflate(R.layout.user_address_book_backup_item, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.user_address_book_phone_checkbox);
                viewHolder.nameText = (TextView) view.findViewById(R.id.user_address_book_name_text);
                viewHolder.phoneText = (TextView) view.findViewById(R.id.user_address_book_phone_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            UserAddressBook userAddressBook = list.get(position);
            viewHolder.nameText.setText(userAddressBook.getCn());
            viewHolder.phoneText.setText(userAddressBook.getNo());
            // Checked state comes from map rather than from the recycled view, so a reused row
            // shows the state of its new position.
            viewHolder.checkBox.setChecked((Boolean) map.get("" + position));
            // The listener is replaced on every bind, so the captured position matches the row's
            // current position.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    map.put("" + position, checkBox.isChecked());
                }
            });
            return view;
        }

        class ViewHolder {
            private TextView nameText, phoneText;
            private CheckBox checkBox;
        }
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // A row click flips that row's checkbox and stores the new state under the clicked
            // position.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.user_address_book_phone_checkbox);
            checkBox.setChecked(!checkBox.isChecked());
            map.put(pos + "", checkBox.isChecked());
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_address_book_all_select) {  //  全选
            // Builds a fresh map with every position set to true, then updates only the rows on
            // screen; the others pick up their state from map when getView binds them. Each row's
            // root must be a LinearLayout for the cast below.
            map = new HashMap<String, Object>();
            for (int i = 0; i < listView.getCount(); i++) {
                map.put(i + "", true);
            }
            for (int i = 0; i < listView.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) listView.getChildAt(i);
                CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.user_address_book_phone_checkbox);
                checkBox.setChecked(true);
            }

        } else if (id == R.id.user_address_book_all_unselect) {  //  全不选
            // Mirrors select-all with false, rebuilding map and unchecking the visible rows.
            map = new HashMap<String, Object>();
            for (int i = 0; i < listView.getCount(); i++) {
                map.put(i + "", false);
            }
            for (int i = 0; i < listView.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) listView.getChildAt(i);
                CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.user_address_book_phone_checkbox);
                checkBox.setChecked(false);
            }

        } else if (id == R.id.user_address_book_selected_backup) {

        }
    }
}
