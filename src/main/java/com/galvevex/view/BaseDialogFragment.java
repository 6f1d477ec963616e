/*
 * Base dialog fragment that binds its layout with xUtils view injection, keeps the application
 * instance in app, and calls the subclass's initView() once the view exists.
 */
package com.galvevex.view;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvevex.application.TBDApplication;

import org.xutils.x;

public abstract class BaseDialogFragment extends DialogFragment {

	protected TBDApplication app;
	/**
	 * Set in onCreateView. If a subclass overrides that method without calling super, this stays
	 * false and onViewCreated injects into the existing view instead; app then stays null.
	 */
	private boolean viewCreated = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		app = (TBDApplication)getActivity().getApplication();
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!viewCreated) {
			x.view().inject(this, this.getView());
		}
		initView();
	}

	protected abstract void initView();
}
