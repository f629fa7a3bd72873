/*
 * Hosts a single activity-feed list. configView reads the type, user id and title from the intent
 * and adds one fragment into R.id.fl. It picks UserDoingListFragment when type is 0 and
 * MyDoingListFragment for any other value.
 */
package com.galrovex.woairead.ui.activity.user

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.MyDoingListFragment
import com.galrovex.woairead.ui.fragment.UserDoingListFragment
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_user_doing.*

/**
 * 个人或关注人动态
 */
class UserDoingActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user_doing

    private var type = 0

    override fun configView() {
        // Both extras default to 0 when absent, so a missing type selects the
        // UserDoingListFragment branch.
        type = intent.getIntExtra(Constant.TYPE, 0)
        userId = intent.getIntExtra(Constant.ID, 0)
        iv_back.setOnClickListener {
            finish()
        }
        tv_title.text = intent.getStringExtra(Constant.TITLE)
        // Both fragments receive the same type and userId; only the fragment class differs.
        if (type == 0) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl,
                            UserDoingListFragment.getInstance(type, userId))
                    .commit()
        } else {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl,
                            MyDoingListFragment.getInstance(type, userId))
                    .commit()
        }
    }

    private var userId: Int = 0

    override fun initData() {

    }

    override fun configData() {

    }
}
