/*
 * Shows the main screen. On creation it registers the progress overlay and detaches any earlier
 * fragment tagged "MainFragment". It then opens a fresh MainFragment with a fade and no back-stack
 * entry. Afterwards it reads the loan state from DataStoreUtils in a coroutine and, when that is
 * true, requests and launches the in-app review flow. The companion start method clears the
 * current task so this activity becomes its root.
 */
package mvg.dragonmoney.app.presentation.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.ActivityMainBinding
import mvg.dragonmoney.app.presentation.root.BaseActivity
import mvg.dragonmoney.app.presentation.ui.main.fragments.MainFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.FragmentAnimationType
import mvg.dragonmoney.app.shared.openFragment

class MainActivity : BaseActivity<ActivityMainBinding>(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoadingProgressLayout(binding.progressLayout)
        // After recreation the fragment manager can restore a fragment under this tag. It is
        // detached here so it does not stay attached next to the instance opened below.
        val oldFragment = supportFragmentManager.findFragmentByTag("MainFragment")
        if (oldFragment != null && !oldFragment.isDetached) {
            supportFragmentManager.beginTransaction().apply {
                detach(oldFragment)
                commit()
            }
        }
        openFragment(
            fragment = MainFragment.getInstance(),
            addToBackStack = false,
            animType = FragmentAnimationType.FADE
        )
        // Runs in lifecycleScope, so the check is cancelled if the activity is destroyed before it
        // finishes.
        lifecycleScope.launch {
            if (DataStoreUtils.getLoanState()) {
                inAppReview()
            }
        }
    }

    private fun inAppReview() {
        val manager: ReviewManager = ReviewManagerFactory.create(this)

        val request = manager.requestReviewFlow()

        // The review flow is launched only when the request task succeeds. A failed request ends
        // here, and the empty listener below discards the launch outcome.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val result = task.result
                val flow = manager.launchReviewFlow(this, result)
                flow.addOnCompleteListener { _ -> }
            }
        }
    }

    companion object {
        fun start(from: Context) {
            val intent = Intent(from, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK finishes every activity already in the target task, so Back
            // from here does not return to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
        }

    }
}
