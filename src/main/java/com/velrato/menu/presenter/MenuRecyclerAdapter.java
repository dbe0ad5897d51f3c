/*
 * Builds the profile menu list: saved videos, orders and settings rows, plus a fourth logout row
 * when a stored access token is non-empty at construction. Each bound row gets a click listener
 * that routes by its current adapter position to login, saved videos, the orders web view,
 * settings or a logout confirmation. Login state is read once in the constructor, so a later token
 * change does not alter the row count until a new adapter is built. Confirming logout clears
 * preferences, opens the login screen and finishes the host activity.
 */
package com.velrato.menu.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrato.BigCommerceWebViewActivity;
import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.login.view.LoginActivity;
import com.velrato.savedvideos.view.SavedVideosActivity;
import com.velrato.settings.view.SettingsActivity;

public class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuRecyclerAdapter.MyListHolder> {

    /**
     * Host activity, needed beyond a plain context for startActivityForResult, the dialog and
     * finish() on logout.
     */
    private Activity context;
    /**
     * Captured once; it drives both getItemCount and whether position 3 binds and reacts as the
     * logout row.
     */
    private boolean isLoggedin;

    public MenuRecyclerAdapter(Activity activity) {
        this.context = activity;
        // The "" default means a missing token counts as logged out, giving three rows.
        isLoggedin = !AppController.getStringPreference("login_user_access_token", "").equals("");
    }

    @Override
    @NonNull
    public MyListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_profile_list_item, parent, false);
        return new MyListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyListHolder myListHolder, int position) {
        // Rows are fixed by position, so reordering them means changing this chain and setIntent
        // together.
        if (position == 0) {
            myListHolder.title.setText(context.getString(R.string.saved_title));
            myListHolder.subTitle.setText(context.getString(R.string.your_fav));
        } else if (position == 1) {
            myListHolder.title.setText(context.getString(R.string.orders_title));
            myListHolder.subTitle.setText(context.getString(R.string.you_placed));
        } else if (position == 2) {
            myListHolder.title.setText(context.getString(R.string.settings));
            myListHolder.subTitle.setText(context.getString(R.string.just_for_you));
        } else if (position == 3 && isLoggedin) {
            myListHolder.title.setText(context.getString(R.string.text_logout));
            myListHolder.subTitle.setText(context.getString(R.string.logout_app));
        }

        // The position is read at click time via getAdapterPosition, not captured at bind time, so
        // it follows the holder's current place; NO_POSITION (-1) matches no branch in setIntent
        // and the click does nothing.
        myListHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIntent(myListHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Saved videos and orders check the logged_in flag, not the access token that controls the
     * logout row. When the flag is unset, LoginActivity opens for a result, and its code returns
     * to the host activity's onActivityResult.
     */
    private void setIntent(int pos) {
        if (pos == 0) {
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("isFromLoginTrigger", true);
                intent.putExtra("loginReason", context.getString(R.string.login_reason_view_saved_videos));
                context.startActivityForResult(intent, Utils.LOGIN_FOR_SAVED_VIDEOS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(context, SavedVideosActivity.class);
                context.startActivity(intent);
            }
        } else if (pos == 1) {
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("isFromLoginTrigger", true);
                intent.putExtra("loginReason", context.getString(R.string.login_reason_view_orders));
                context.startActivityForResult(intent, Utils.LOGIN_FOR_ORDERS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(context, BigCommerceWebViewActivity.class);
                intent.putExtra("type", Utils.BC_ORDERS_TYPE);
                context.startActivity(intent);
            }
        } else if (pos == 2) {
            Intent intent = new Intent(context, SettingsActivity.class);
            context.startActivity(intent);
        } else if (pos == 3 && isLoggedin) {
            showAlert();
        }
    }

    @Override
    public int getItemCount() {
        // Example: no token gives 3 rows (0 to 2); a non-empty token gives 4, adding logout at
        // position 3.
        return !isLoggedin ? 3 : 4;
    }

    /**
     * Caches the title and subtitle views once per inflated row so binding does not search the
     * view tree again.
     */
    class MyListHolder extends RecyclerView.ViewHolder {
        private TextView title, subTitle;

        MyListHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subtitle);
        }
    }

    /**
     * Only the positive button proceeds to clearPreferences; the negative button just dismisses,
     * leaving the session intact.
     */
    private void showAlert() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.logout))
                .setMessage(context.getResources().getString(R.string.logout_warning))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        clearPreferences();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Preferences are cleared before LoginActivity starts with isFromLogout, and the host is
     * finished so back does not return to the logged-in screen.
     */
    private void clearPreferences() {
        AppController.clearPreferences(context);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isFromLogout", true);
        context.startActivity(intent);
        context.finish();
    }
}
