// Stand-in for Play In-App Review (com.google.android.play:review), with only the members the app
// calls: requesting and launching the review flow complete at once and show nothing. launchCount
// counts the launched flows, so a test can see that a review was offered.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo internal constructor()

interface ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo>
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void>
}

object ReviewManagerFactory {

    @JvmStatic
    var launchCount = 0

    @JvmStatic
    fun create(context: Context): ReviewManager = object : ReviewManager {
        override fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

        override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> {
            launchCount++
            return Tasks.forResult<Void>(null)
        }
    }
}
