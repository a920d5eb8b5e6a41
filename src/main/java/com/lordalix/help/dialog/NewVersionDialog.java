/*
 * Shows the change notes of an available update in the shared interaction dialog. It has an
 * upgrade button on the right and a left button whose label depends on whether the update is
 * forced.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.mivovel.window.interaction.InteractionDialog;
import com.lordalix.help.R;
import com.lordalix.help.task.VersionCheck;

public class NewVersionDialog extends InteractionDialog{


    private TextView mMsg;
    private VersionCheck.UpdateInfo mVersion;

    public NewVersionDialog(Context context, VersionCheck.UpdateInfo version) {
        super(context);
        mVersion = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = BaseData.get().inflate(R.layout.dialog_new_version);
        mMsg = (TextView) v.findViewById(R.id.msg);
        mMsg.setText(mVersion.getChanges());
        setBtnLeftText(mVersion.isForced() ? "退出": "关闭" );
        // For a forced update the dialog ignores outside touches and back. Its left button closes
        // the dialog and then ends the whole process with System.exit(0). mVersion must not be
        // null.
        if (mVersion.isForced()){
            setCanceledOnTouchOutside(false);
            setBackble(false);
            setOnLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    System.exit(0);
                }
            });
        }
        setRightBtnText("升级");
        setTitle("检查到新版本");
        setDisplayView(v);
    }
}
