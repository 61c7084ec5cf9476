/*
 * Stand-in for the Easemob chat UI kit's conversation history page: the plainest BaseFragment.
 */
package com.easemob.chatuidemo.activity;

import net.quanotec.app.six.fragment.BaseFragment;

public class ChatAllHistoryFragment extends BaseFragment {

	@Override
	public void initView() {
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void refresh() {
	}
}
