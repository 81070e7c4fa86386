/*
 * Shared base for the account screens, adding nothing to BaseFragment.
 */
package com.evvirio.paradigm.app.ui.account;

import com.evvirio.paradigm.helper.ui.base.BaseFragment;

public class BaseAccountFragment extends BaseFragment {
}
