/*
 * Bottom-anchored, full-width dialog for a friend request, with accept, refuse, home-page and
 * cancel controls. The constructor sizes the window and then inflates the layout, so setTitleText
 * works right after construction. Accept, refuse and home-page clicks are forwarded to
 * AddFriendInterfaceMonitor, while cancel only dismisses the dialog.
 */
package com.synoria.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.login.R;

public class NewFriendDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private AddFriendInterfaceMonitor addFriendInterfaceMonitor;
    private TextView title;


    public NewFriendDialog(Context context) {
        // The context must be an Activity, because initWindow casts it to read the display width.
        super(context, R.style.customDialog);
        this.context = context;
        initWindow();
        initView();
    }

    public void setTitleText(String title) {
        this.title.setText(title);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.new_friend_dialog, null);
        setContentView(view);
        // The title text is the view with id view_home_page.
        title = (TextView) findViewById(com.synoria.worldlist.R.id.view_home_page);
        findViewById(com.synoria.worldlist.R.id.accept).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.refuse).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.homepage).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Zero decor padding plus the display width make the dialog span the screen edge to edge along
     * the bottom.
     */
    public void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        getWindow().setAttributes(p);
    }

    public void setAddFriendInterfaceMonitor(AddFriendInterfaceMonitor addFriendInterfaceMonitor) {
        this.addFriendInterfaceMonitor = addFriendInterfaceMonitor;
    }

    public interface AddFriendInterfaceMonitor {
        void AcceptListener();

        void RefuseListener();

        void HomepageListener();
    }

    /**
     * The monitor has no null check, so it must be set before accept, refuse or home page can be
     * tapped; none of those three dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.accept) {
            addFriendInterfaceMonitor.AcceptListener();
        } else if (id == R.id.cancel) {
            dismiss();
        } else if (id == com.synoria.worldlist.R.id.homepage) {
            addFriendInterfaceMonitor.HomepageListener();
        } else if (id == com.synoria.worldlist.R.id.refuse) {
            addFriendInterfaceMonitor.RefuseListener();
        }
    }
}
