/*
 * Shows a profile row's item menu on a long press, anchored to the row's menu icon. Which menu
 * resource is used depends on holder.isMain, which bindProfile copies from the record, so the main
 * profile gets its own item set. Choices go to LongClickMenuListener, which acts on the record at
 * the holder's current adapter position.
 */
package com.talvivan.numerologija.activities;

import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.talvivan.numerologija.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ItemLongClickListener implements View.OnLongClickListener {

    final ProfilesActivity activity;
    final ProfilesActivity.ProfileAdapter.ProfileViewHolder holder;

    ItemLongClickListener(ProfilesActivity activity, ProfilesActivity.ProfileAdapter.ProfileViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {

        PopupMenu popup = new PopupMenu(activity, holder.contextMenuIcon, R.style.PopupMenu);
        // Force the popup menu to show item icons.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // If forcing icons fails, a short toast appears and the menu still opens without
            // forced icons.
            Toast.makeText(activity, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        MenuInflater inflater = popup.getMenuInflater();
        if (holder.isMain) {
            // Main and non-main rows get different menu resources; LongClickMenuListener handles
            // the item ids of both.
            inflater.inflate(R.menu.main_profile_item_context, popup.getMenu());
        } else {
            inflater.inflate(R.menu.profile_item_context, popup.getMenu());
        }

        popup.setGravity(Gravity.END);

        popup.show();

        // The listener is attached after show(); choices made later still reach it.
        popup.setOnMenuItemClickListener(new LongClickMenuListener(this));

        // Returning true consumes the long press, so the row's click action does not also run.
        return true;
    }
}
