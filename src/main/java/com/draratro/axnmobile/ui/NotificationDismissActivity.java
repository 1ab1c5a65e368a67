/*
 * Started with a dismissed notification's intent, it logs which kind was dismissed, push or
 * schedule, from its extras. It reads the serialized schedule item when one is present and closes
 * straight away without showing anything.
 */
package com.draratro.axnmobile.ui;

import android.os.Bundle;

import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;

import timber.log.Timber;

public class NotificationDismissActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		Timber.d("NotificationDismissActivity lifecycle onCreate");
		if (getIntent().getExtras() != null) {
			if(getIntent().hasExtra("pageLink")) {
				Timber.d("Dismissed push noti");		
			}
			if(getIntent().hasExtra("schedule-item")) {
				Timber.d("Dismissed schedule noti");
				ScheduleItem item = (ScheduleItem) getIntent().getSerializableExtra("schedule-item");
			}
		}
		// Reached on every path, including an intent with no extras, so the activity never stays
		// open.
		finish();
	}
}
