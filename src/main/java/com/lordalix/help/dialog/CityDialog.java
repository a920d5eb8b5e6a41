/*
 * Bottom-anchored picker dialog for choosing a place from the Countrys option lists. onCreate
 * builds an OptionsPickerView from Countrys.get().toOptionsPicker(), makes it the whole content
 * view and registers the dialog as its select listener. On selection the chosen options are joined
 * into one string and passed to OnPickerListener.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanOptions;
import com.mivovel.bean.Countrys;
import com.mivovel.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

import java.util.ArrayList;

public class CityDialog extends Dialog implements OptionsPickerView.OnOptionsSelectListener {

    private OptionsPickerView pvOptions;

    private OnPickerListener pickerListener;

    public void setPickerListener(OnPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    private Context mContext;

    public CityDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        Countrys countrys = Countrys.get();
        pvOptions = new OptionsPickerView(mContext);
        // The picker is filled from the shared Countrys instance each time the dialog is created.
        pvOptions.setPicker(countrys.toOptionsPicker());
        pvOptions.setOnOptionsSelectListener(this);
        setContentView(pvOptions);
    }

    private void setWindow() {
        setWindow(BaseData.get().getScreenWidth(), -2, Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimationBottomSide);
    }

    @Override
    public void onOptionsSelected(ArrayList<BeanOptions> beanOptions) {
        // Joins each option's toString with one space between them and none at the end. Options A
        // and B give "A B", a single option gives "A", and an empty list gives an empty string.
        String s = new String();
        for (int i = 0; i < beanOptions.size(); i++) {
            s = s + beanOptions.get(i).toString();
            if (i != beanOptions.size() - 1) {
                s = s + " ";
            }
        }

        // Without a listener the selection is built but not reported.
        if (pickerListener != null) {
            pickerListener.onSelected(s);
        }
    }

    public interface OnPickerListener {
        void onSelected(String selected);
    }
}
