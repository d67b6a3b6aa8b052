package com.mivafen.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanor.o2android.R;

/**
 * The drawer's menu: one row per string of R.array.menu_items, each string being both the item's
 * id and its label.
 */
public class MenuView extends ListView {

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.menu_items)));
    }

    /**
     * Checks every row whose string equals the id; an id with no row leaves the checked row as it
     * was. A null id throws NullPointerException.
     */
    public void selectMenuItem(String menuItemId) {
        for (int i = 0; i < getCount(); i++) {
            if (menuItemId.equals(getItemAtPosition(i))) {
                setItemChecked(i, true);
            }
        }
    }
}
