/*
 * Shows one kind of currency history, chosen by historyType, in a RecyclerView. Like the other
 * pages, it draws only after onStart has built the views, the page has been shown, and
 * setCurrencyHistory has supplied data. An empty list shows a blank warning for history types 1 to
 * 3. showLoading and showError only need the views ready and the page shown, so the host can call
 * them around a request before any data exists.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.view.adapter.CurrencyHistoryAdapter;

import java.util.List;

public class CurrencyHistoryFragment extends Fragment {

	/**
	 * historyType is passed to the adapter and also picks the blank and error warnings: 1, 2 and 3
	 * have tags, and any other value gets none.
	 */
	private int historyType;
	private List<CurrencyHistoryDto.CurrencyHistory> history;
	private RecyclerView currencyHistoryView;
	private CurrencyHistoryAdapter currencyHistoryAdapter;
	private LoadingIcon loadingIcon;
	private Warning warning;

	private boolean isFragmentInitialized = false;
	private boolean isFragmentDisplayed = false;
	private boolean isDataInitialized = false;

	public static CurrencyHistoryFragment newInstance(int historyType) {
		CurrencyHistoryFragment fragment = new CurrencyHistoryFragment();
		fragment.historyType = historyType;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_currency_history, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		loadingIcon = (LoadingIcon) getView().findViewById(R.id.loading_icon);
		loadingIcon.setVisibility(View.VISIBLE);
		warning = (Warning) getView().findViewById(R.id.warning);

		currencyHistoryView = (RecyclerView) getView().findViewById(R.id.recycler_currency_history);
		currencyHistoryView.setLayoutManager(new LinearLayoutManager(getContext()));
		currencyHistoryAdapter = new CurrencyHistoryAdapter(getContext(), historyType);
		currencyHistoryView.setAdapter(currencyHistoryAdapter);

		isFragmentInitialized = true;
		setup();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleUser) {
		super.setUserVisibleHint(isVisibleUser);
		if (isVisibleUser && !isFragmentDisplayed) {
			isFragmentDisplayed = true;
			setup();
		}
	}

	private void setup() {
		// Each of the three triggers calls setup, and only the last one gets past this gate.
		if (!isFragmentInitialized || !isFragmentDisplayed || !isDataInitialized) return;
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) return;

		// This listener stays attached, so any later layout of the list hides the loading icon,
		// including one after showLoading has shown it again.
		currencyHistoryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				loadingIcon.setVisibility(View.GONE);
			}
		});

		// The adapter is refreshed even when the list is empty, so old rows are cleared before the
		// warning appears.
		currencyHistoryAdapter.setItemsAndRefresh(history);

		if (history.isEmpty()) {
			SightWarning warningObject = null;
			// For a type other than 1 to 3, warningObject stays null and is still passed to
			// setWarning.
			switch (historyType) {
				case 1:
					warningObject = DataStorage.getInstance().getWarningByTag("Payment_PointHistory_Blank");
					break;
				case 2:
					warningObject = DataStorage.getInstance().getWarningByTag("Payment_MedalAddHistory_Blank");
					break;
				case 3:
					warningObject = DataStorage.getInstance().getWarningByTag("Payment_MedalUseHistory_Blank");
					break;
			}

			warning.setWarning(warningObject);
			warning.setVisibility(View.VISIBLE);
		} else {
			warning.setVisibility(View.GONE);
		}
	}

	public void showLoading() {
		// Data is not required here, so the spinner can be shown again before a reload while the
		// flags stay set.
		if (!isFragmentInitialized || !isFragmentDisplayed) return;
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) return;

		loadingIcon.setVisibility(View.VISIBLE);
		warning.setVisibility(View.GONE);
	}

	/**
	 * Marks the data ready; each later call replaces the list and redraws once setup passes its
	 * gate.
	 */
	public void setCurrencyHistory(List<CurrencyHistoryDto.CurrencyHistory> history) {
		this.history = history;
		isDataInitialized = true;
		setup();
	}

	/**
	 * The listener is attached to the warning as its action, so the host can offer a retry. The
	 * loading icon is hidden first so that only the error shows.
	 */
	public void showError(View.OnClickListener listener) {
		if (!isFragmentInitialized || !isFragmentDisplayed) return;
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) return;

		loadingIcon.setVisibility(View.GONE);

		SightWarning warningObject = null;
		switch (historyType) {
			case 1:
				warningObject = DataStorage.getInstance().getWarningByTag("Payment_PointHistory_Ng");
				break;
			case 2:
				warningObject = DataStorage.getInstance().getWarningByTag("Payment_MedalAddHistory_Ng");
				break;
			case 3:
				warningObject = DataStorage.getInstance().getWarningByTag("Payment_MedalUseHistory_Ng");
				break;
		}

		warning.setWarning(warningObject);
		warning.setAction(listener);
		warning.setVisibility(View.VISIBLE);
	}
}
