/*
 * Handles the item chosen in a profile row's long-press menu, acting on
 * ProfilesActivity.profileList at the holder's current adapter position. Delete removes the record
 * from the store, then from the list, then from the adapter. Edit opens DOBNameActivity or the
 * in-screen edit dialog, depending on the language. The main-profile item makes that row the main
 * one.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.talvivan.numerologija.R;

import app.data.AppUtils;
import app.data.Profile;
import app.data.ProfileStore;

class LongClickMenuListener implements PopupMenu.OnMenuItemClickListener {

    final ItemLongClickListener outer;

    LongClickMenuListener(ItemLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_profile:
                // The record is read from the list before it is removed; reversing the two steps
                // would delete a different record from the store.
                ProfileStore.getInstance(outer.activity).deleteRecord((Profile) outer.activity.profileList.get(outer.holder.getAdapterPosition()));
                outer.activity.profileList.remove(outer.holder.getAdapterPosition());
                outer.activity.adapter.notifyItemRemoved(outer.holder.getAdapterPosition());
                break;
            case R.id.edit_profile:
                if (AppUtils.isExtendedLanguage(outer.activity)) {
                    Intent myIntent = new Intent(outer.activity, DOBNameActivity.class);
                    // DOBNameActivity gets the profile's guid. Its result returns to
                    // ProfilesActivity.onActivityResult under REQUEST_PROFILE, which reloads and
                    // re-sorts the list.
                    myIntent.putExtra("intent_extra_profile_id", ((Profile) outer.activity.profileList.get(outer.holder.getAdapterPosition())).getGuid());
                    outer.activity.startActivityForResult(myIntent, ProfilesActivity.REQUEST_PROFILE);
                } else {
                    outer.activity.showEditProfileDialog((Profile) outer.activity.profileList.get(outer.holder.getAdapterPosition()));
                }
                break;
            case R.id.main_profile:
                outer.activity.onMainProfileClick();
                // selectMainProfile clears every other main flag and rebinds all rows.
                outer.activity.selectMainProfile(outer.holder);
                break;
            default:
                // Unknown item ids return false, leaving the click unhandled.
                return false;
        }
        return true;
    }
}
