/*
 * Shows the current session user's bank cards in a pull list loaded from the wallet server, lets
 * the user pick one, and hands the pick back to the calling screen as its result. loadBankCards
 * shows a bottom progress dialog and starts the request. onHttpSuccess then fills the adapter, and
 * onHttpComplete closes the dialog. Row check marks depend on two shared fields: while
 * selectionPending is true they follow the bankId extra the caller passed in, and after a tap they
 * follow selectedPosition. Both a tap and the back key set RESULT_OK with bank_id and bank_name
 * extras before the screen closes.
 */
package com.lordalix.help.activity;

import android.app.Activity;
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
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.bean.BankListBound;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

@ContentView(R.layout.activity_bank_list)
public class SelectBankActivity extends BASEActivity implements AdapterView.OnItemClickListener {

    private PullListView listView;
    private ProgressBottomMessageDialog loadingDialog;
    /**
     * Index of the row the user tapped; -1 until the first tap.
     */
    private int selectedPosition = -1;
    /**
     * True once the card list has arrived and before any tap; while true, binding marks rows by
     * the caller's bankId extra instead of by selectedPosition.
     */
    private boolean selectionPending = false;
    /**
     * Card id and bank type of the tapped row, copied into the result extras.
     */
    private String bankCardId;
    private String bankType;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        // Plays the horizontal side-slide animation on entry; the same animation type with false
        // is used when leaving.
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle(getResources().getString(R.string.remain_withdraw));
        this.listView = (PullListView) getPullView();
        // Gives the inner list a 1-pixel divider.
        this.listView.getPullView().setDividerHeight(1);
        this.listView.setOnItemClickListener(this);
        this.loadBankCards();
    }

    private void loadBankCards() {
        // A new dialog is built on each load, and onHttpComplete dismisses whichever instance this
        // field holds at that moment.
        loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/wallet/getUserBankCardList");
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        // The "cardlist" tag is what onHttpSuccess matches to route this response.
        httpGet(params, "cardlist", true, true);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean cache) {
        super.onHttpSuccess(result, tag, cache);
        // Responses with any other tag fall through untouched after the base handling.
        if (tag.equals("cardlist")) {
            RequestHelper.request(result.getResult(), BankListBound.class, new RequestHelper.ResultCallback<BankListBound>() {
                @Override
                public void onSuccess(BankListBound bound) {
                    // Set before the rows are added so that the first binding of each row already
                    // uses the caller's bankId to place the mark.
                    selectionPending = true;
                    getAbsAdapter().add(bound.getData());
                }
            });
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable e, NetworkInterface.HttpCompleteType type, boolean isCacheResponse, boolean downloaded) {
        super.onHttpComplete(tag, e, type, isCacheResponse, downloaded);
        // Runs for the request's completion whether or not it succeeded, so the dialog does not
        // stay on screen after a failure.
        loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        // Sends "-1" for both extras with RESULT_OK, so the caller can tell that the user backed
        // out without choosing a card.
        intent.putExtra("bank_id", "-1");
        intent.putExtra("bank_name", "-1");

        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        // Returning true consumes the back key, so the system does not run its own back handling
        // again.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Switching selectionPending off makes binding mark rows by this position from now on.
        this.selectedPosition = i;
        this.selectionPending = false;
        // Reads the bank card id and bank type from the adapter item at the tapped index; both go
        // into the result intent.
        this.bankCardId = ((BankListBound.Data) getAbsAdapter().getItemData(i)).getBank_card_id();
        this.bankType =  ((BankListBound.Data) getAbsAdapter().getItemData(i)).getBank_type();
        Intent intent = new Intent();
        intent.putExtra("bank_id", bankCardId);
        intent.putExtra("bank_name", bankType);
        setResult(Activity.RESULT_OK, intent);
        // Rebinds the rows so the tapped one shows the checked drawable before the screen closes.
        getAbsAdapter().notifyDataSetChanged();
        onBackPressed();
    }

    @Override
    public void onBindItemView(ViewHolder holder, int position, Object item, int type) {
        bindBankItemView((Holder) holder, position, (BankListBound.Data) item, type);
    }

    public void bindBankItemView(Holder holder, int position, BankListBound.Data item, int type) {
        super.onBindItemView(holder, position, item, type);
        // The row label is the bank type passed through HUtils.decode, not the raw value.
        holder.bankName.setText(HUtils.decode(item.getBank_type()));

        // The card id chosen on an earlier visit, passed in by the caller under "bankId"; it is
        // only consulted while selectionPending is true.
        String bankCard_id = getIntent().getStringExtra("bankId");
        // Example: with a bankId extra of "12" and cards "7" and "12", row 1 gets pay_way2 and row
        // 0 gets pay_way1 until a tap moves the mark to the tapped position.
        if (this.selectionPending == true) {
            if (item.getBank_card_id().equals(bankCard_id)) {
                holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way2));
            } else {
                holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way1));
            }
        } else {
            if (selectedPosition == position) {
                holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way2));
            } else {
                holder.checkImage.setImageDrawable(getResources().getDrawable(R.drawable.pay_way1));
            }
        }

    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createBankHolder(parent, position, viewType);
    }

    public Holder createBankHolder(ViewGroup parent, int position, int viewType) {
        getData();
        // Each row is inflated from the bank card item layout and wrapped in a Holder.
        View view = BaseData.get().inflate(R.layout.item_adapter_select_bankcard);
        return new Holder(view, viewType);
    }

    /**
     * Caches the row's check image and bank name views so that binding does not look them up
     * again.
     */
    public static class Holder extends ViewHolder {

        ImageView checkImage;
        TextView bankName;

        public Holder(View view, int type) {
            super(view, type);

            this.bankName = (TextView) view.findViewById(R.id.bank_name);
            this.checkImage = (ImageView) view.findViewById(R.id.check_img);
        }
    }
}
