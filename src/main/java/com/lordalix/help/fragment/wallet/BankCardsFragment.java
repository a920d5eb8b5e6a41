/*
 * Lists the user's bound bank cards, showing each as its bank name and last four digits, and lets
 * the user add or unbind cards. Adding first asks the server whether a pay password exists: a
 * match with the bounded string opens card binding, and any other reply opens pay-password setup.
 * Unbinding is confirmed in a dialog and then handed to a separate screen; the reloadOnResume flag
 * makes onResume fetch the list again when the user returns. A card-bound broadcast also fetches
 * the list again.
 */
package com.lordalix.help.fragment.wallet;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.response.BaseResult;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.view.pull.base.PullBase.OnPullListener;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.activity.BindingBankCardActivity;
import com.lordalix.help.activity.RemoveBoundActivity;
import com.lordalix.help.activity.SetPayPwdActivity;
import com.lordalix.help.bean.BankListBound;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;

/**
 * 管理银行卡
 * 
 */
@ContentView(R.layout.fragment_manage_bank_cards)
public class BankCardsFragment extends BASEFragment implements OnClickListener, OnPullListener {

	@ViewInject(R.id.add_bank_cards)
	private LinearLayout addCardButton;
	private boolean cardUnbound;
	/**
	 * Set when the unbind screen is launched and cleared in onResume, so each unbind causes
	 * exactly one reload.
	 */
	private boolean reloadOnResume;
	private MenuDialog menuDialog;
	private PullListView listView;

	public static BankCardsFragment newInstance(String title) {
		BankCardsFragment newFragment = new BankCardsFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("title", title);
		newFragment.setArguments(mBundle);
		return newFragment;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setTitle(getResources().getString(R.string.bank_cards));
		listView = (PullListView) getPullView();
		listView.getPullView().setDividerHeight(0);
		setBackDrawable(getResources().getDrawable(R.drawable.back));
		// The card list is requested as soon as the view exists. Registering the update receiver
		// lets onBroadcastIntent react to newly bound cards.
		loadCards(true);
		registerUpdateReceiver();
	}

	/**
	 * Hides the content and fetches the full card list for the session user. The boolean argument
	 * is not read. The add-card listener is set again on every call.
	 */
	private void loadCards(boolean isloadEnd) {
		findViewById(R.id.main).setVisibility(View.INVISIBLE);
		addCardButton.setOnClickListener(this);
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/getUserBankCardList");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		httpGet(params, "bankcard", false, true);
	}

	@Override
	public void onHttpSuccess(BaseResult baseResult, String identityName, boolean isLoadEnd) {
		super.onHttpSuccess(baseResult, identityName, isLoadEnd);
		switch (identityName) {
		case "bankcard":
			RequestHelper.request(baseResult.getResult(), BankListBound.class, new RequestHelper.ResultCallback<BankListBound>() {
				@Override
				public void onSuccess(BankListBound entity) {
					// Clearing before adding replaces the whole list, so a reload does not
					// duplicate cards.
					getAbsAdapter().clear();
					getAbsAdapter().add(entity.getData());
					final View contentMain = findViewById(R.id.main);
					contentMain.setVisibility(View.VISIBLE);
					ObjectAnimator animator = ObjectAnimator.ofFloat(contentMain, "alpha", 0f, 1f);
					animator.setDuration(720);
					animator.start();
				}
			});
			break;
		case "unbound":
			if (HUtils.resultJSON(baseResult.getResult())) {
				showToast(getResources().getString(R.string.unbound_successful));
				cardUnbound = true;
			} else
				showToast(HUtils.parseJSON(baseResult.getResult(), true));
			break;
		case "check_pwd":
			// The server's parsed message is compared with the bounded string. Only an exact match
			// goes to card binding; anything else, including an error text, goes to pay-password
			// setup.
			if (HUtils.parseJSON(baseResult.getResult(), true).equals(getResources().getString(R.string.bounded)))
				startActivity(new Intent(getActivity(), BindingBankCardActivity.class));
			else
				startActivity(new Intent(getActivity(), SetPayPwdActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_cards:
			checkPayPassword();
			break;

		default:
			break;
		}
	}

	private void checkPayPassword() {
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/checkUserPayPasswordExist");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		httpGet(params, "check_pwd", false, true);
	}

	@Override
	public void onBroadcastIntent(Intent intent) {
		super.onBroadcastIntent(intent);
		// Fetches the list again after a card is bound elsewhere. Unlike loadCards, it leaves the
		// current content visible while the request runs.
		if (intent.getAction().equals("broadcast_bound_card_succ")) {
			RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/getUserBankCardList");
			params.notUseCache();
			params.addBodyParameter("userId", UserSession.getInstance().getUserId());
			httpGet(params, "bankcard", false, true);
		}
	}

	@Override
	public void onBindItemView(ViewHolder holder, int position, Object data, int itemType) {
		bindItem((Holder) holder, position, (BankListBound.Data) data, itemType);
	}

	@Override
	public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int itemType) {
		return createHolder(parent, position, itemType);
	}

	public void bindItem(final Holder holder, final int position, BankListBound.Data data, int parent) {
		super.onBindItemView(holder, position, data, parent);
		holder.bankName.setText(HUtils.decode(data.getBank_type()));
		String bankCardId = HUtils.decode(data.getBank_card_num());
		// Keeps only the last four characters of the decoded number; a number ending in 5678 shows
		// as "**** **** **** 5678". The decoded number must be at least four characters long.
		String cardId = bankCardId.substring(bankCardId.length() - 4, bankCardId.length());
		holder.cardNumber.setText("**** **** **** " + cardId);
		holder.unbindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built for each click and stored in the field, which the listener
				// below reads.
				menuDialog = new MenuDialog(getActivity(), getResources().getString(R.string.menu_sure));
				menuDialog.setTitle(getResources().getString(R.string.remove_unbound));
				menuDialog.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
						// The position captured when the row was bound selects the card to unbind,
						// and only the menu_sure entry triggers it.
						if (menuDialog != null && menuDialog.getMenuItem(which).equals(getResources().getString(R.string.menu_sure)))
							removeCard(position);
					}
				});
				menuDialog.show();
			}
		});
	}

	/**
	 * Inflates the bank-row layout through BaseData's shared instance and wraps it in a Holder.
	 */
	public Holder createHolder(ViewGroup parent, int position, int itemType) {
		getData();
		final View view = BaseData.get().inflate(R.layout.item_adapter_bank_list);
		final Holder holder = new Holder(view, itemType);
		return holder;
	}

	public class Holder extends ViewHolder {
		TextView bankName;
		TextView cardNumber;
		ImageButton unbindButton;

		public Holder(View view, int position) {
			super(view, position);
			bankName = (TextView) view.findViewById(R.id.cards_name);
			cardNumber = (TextView) view.findViewById(R.id.bank_card_id);
			unbindButton = (ImageButton) view.findViewById(R.id.unbundling);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so later resumes do not fetch the list again.
		if (reloadOnResume) {
			reloadOnResume = false;
			loadCards(true);
		}
	}

	/**
	 * Either pull direction reloads the whole list, because the cards are not paged.
	 */
	@Override
	public void onPull(PullBase sender, boolean fromHeader) {
		loadCards(fromHeader);
	}

	/**
	 * Sends the chosen card's id to the unbind screen. The list itself is not changed here; the
	 * flag defers a reload until this fragment resumes.
	 */
	private void removeCard(int index) {
		Intent intent = new Intent(getActivity(), RemoveBoundActivity.class);
		intent.putExtra("cardId", ((BankListBound.Data) getAbsAdapter().getItemData(index)).getBank_card_id());
		startActivity(intent);
		reloadOnResume = true;
	}
}
