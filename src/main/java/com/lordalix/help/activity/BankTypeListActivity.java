/*
 * Shows a pull list of banks loaded from the server and returns the chosen bank's id and name to
 * the caller as an activity result. onViewCreated calls loadBankList. The "cardlist" reply reaches
 * onHttpSuccess, which fills the shared adapter and sets selectedIndex to the row whose id matches
 * the caller's "bankId" extra, and onHttpComplete then hides the loading dialog. Rows are built
 * through onMakeViewHolder/createViewHolder and painted in onBindItemView/bindItemView, which
 * draws the check image from selectedIndex. Tapping a row or pressing back sets RESULT_OK with
 * "bank_id" and "bank_name" extras and closes the screen.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.bean.BankListType;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;

@ContentView(R.layout.activity_bank_type_list)
public class BankTypeListActivity extends BASEActivity implements AdapterView.OnItemClickListener {

    private PullListView listView;

    private ProgressBottomMessageDialog loadingDialog;

    /**
     * Adapter position of the row drawn as checked. The value -1 matches no position, so every row
     * shows the unchecked image.
     */
    private int selectedIndex = -1;

    /**
     * Set only in onItemClick, so if the user leaves with back without tapping a row, both extras
     * returned are empty strings.
     */
    private String bankName = "";
    private String bankId = "";
    /**
     * When true, bindItemView picks the check image by comparing against the caller's "bankId"
     * extra instead of selectedIndex, then clears the flag.
     */
    private boolean preOne;


    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        // Enter animation; onBackPressed plays the matching exit animation with the same type.
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        setTitle(getResources().getString(R.string.remain_withdraw));

        listView = (PullListView) getPullView();
        listView.getPullView().setDividerHeight(1);

        listView.setOnItemClickListener(this);

        loadBankList();

    }

    private void loadBankList() {
        loadingDialog = new ProgressBottomMessageDialog(this);


        // The list stays invisible until the reply arrives; onHttpSuccess then makes it visible
        // and fades it in.
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);
        // The tag "cardlist" routes the reply to the matching branch in onHttpSuccess.
        httpGet(new RequestParams("http://203.0.113.1:8080/help/wallet/getBankList"), "cardlist", false, true);

        // The dialog created above is dismissed in onHttpComplete.
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();
    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean cached) {
        super.onHttpSuccess(result, tag, cached);

        if (tag.equals("cardlist")) {
            RequestHelper.request(result.getResult(), BankListType.class, new RequestHelper.ResultCallback<BankListType>() {
                @Override
                public void onSuccess(BankListType bankListType) {

                    // Appends the parsed bank entries to the adapter that the row callbacks below
                    // read from.
                    getAbsAdapter().add(bankListType.getData());

                    // Preselection runs only when the caller passed a "bankId". Ids are compared
                    // trimmed, so for a caller id " 12 " and item ids 10, 12, 15, selectedIndex
                    // becomes 1. With duplicate ids, the last match wins.
                    String preId = getIntent().getStringExtra("bankId");
                    for (int pp = 0; preId != null && pp < getAbsAdapter().getCount(); pp++) {
                        String id = ((BankListType.Data) getAbsAdapter().getItemData(pp)).getBank_id().toString().trim();
                        if (id.equals(preId.trim())) {
                            selectedIndex = pp;
                        }
                    }
                    // Redraws the rows so bindItemView sees the new items and selectedIndex.
                    getAbsAdapter().notifyDataSetChanged();

                    View adapterView = findViewById(R.id.f_adapter_view);
                    adapterView.setVisibility(View.VISIBLE);
                    // Fades the list in from fully transparent to opaque over 720 ms.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(adapterView, "alpha", 0.0f, 1.0f);
                    anim.setDuration(720L);
                    anim.start();

                }
            });
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable exception, NetworkInterface.HttpCompleteType type, boolean cached, boolean showErrorMsg) {
        super.onHttpComplete(tag, exception, type, cached, showErrorMsg);

        // Runs after the request finishes and closes the dialog opened in loadBankList.
        loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Exit animation that pairs with the enter animation set in onCreatePre.
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted; all other keys keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // Returns whatever onItemClick last stored. With no tap, both values are empty, and
        // BindingBankCardActivity ignores empty values.
        Intent intent = new Intent();
        intent.putExtra("bank_id", bankId);
        intent.putExtra("bank_name", bankName);
        setResult(RESULT_OK, intent);
        onBackPressed();

        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);

        // Returning true consumes the back key, so the default back handling does not run a second
        // time.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Stored so that bindItemView draws the check on the tapped row.
        selectedIndex = position;

        // Adapter items must be BankListType.Data; the same cast is used in onHttpSuccess and
        // onBindItemView.
        bankName = ((BankListType.Data) getAbsAdapter().getItemData(position)).getBank_type();
        bankId = ((BankListType.Data) getAbsAdapter().getItemData(position)).getBank_id();

        Log.i(bankId + " " + bankName + "============");

        Intent intent = new Intent();
        intent.putExtra("bank_name", bankName);
        intent.putExtra("bank_id", bankId);
        // The result is set before onBackPressed so the caller's onActivityResult receives these
        // extras.
        setResult(RESULT_OK,intent);

        getAbsAdapter().notifyDataSetChanged();

        onBackPressed();
    }

    /**
     * Holds the bank name text and the check image of one row of item_adapter_select_bankcard.
     */
    public static class Holder extends ViewHolder {
        TextView nameText;
        ImageView checkImage;

        public Holder(View itemView, int itemType) {
            super(itemView, itemType);
            nameText = (TextView) itemView.findViewById(R.id.bank_name);
            checkImage = (ImageView) itemView.findViewById(R.id.check_img);
        }
    }


    @Override
    public void onBindItemView(ViewHolder holder, int pos, Object obj, int itemType) {
        // Casts to this activity's types; this relies on holders coming from createViewHolder and
        // items being BankListType.Data.
        bindItemView((Holder) holder, pos, (BankListType.Data) obj, itemType);
    }


    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int itemType) {
        return createViewHolder(parent, position, itemType);
    }


    public void bindItemView(Holder holder, int pos, BankListType.Data bean, int itemType) {
        // Lets BASEActivity do its own binding before the row text and check image are set.
        super.onBindItemView(holder, pos, bean, itemType);


        holder.nameText.setText(bean.getBank_type());

        if (preOne) {

            String bankid = getIntent().getStringExtra("bankId");

            for (int pp = 0; pp < getAbsAdapter().getCount(); pp++) {

                String id = ((BankListType.Data) getAbsAdapter().getItemData(pp)).getBank_id().toString().trim();

                if (id.equals(bankid.toString().trim())) {
                    holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way2));
                } else {

                    holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way1));
                }

            }

            preOne = false;

        } else if ( selectedIndex == pos) {
            holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way2));
        } else {
            holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way1));
        }
    }

    public Holder createViewHolder(ViewGroup parent, int position, int itemType) {
        getData();

        // Each call inflates a new row view and wraps it in a Holder that finds the name and check
        // views.
        View view = BaseData.get().inflate(R.layout.item_adapter_select_bankcard);

        Holder holder = new Holder(view, itemType);
        return holder;
    }
}
