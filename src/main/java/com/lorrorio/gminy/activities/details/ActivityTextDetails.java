/*
 * Shows one stored text chosen by the text_id extra: the title goes to the toolbar and the body to
 * a single view, which is hidden when empty; a missing text closes the screen with a message.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Text;

/**
 * One text of the texts module (extra text_id).
 */
public class ActivityTextDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);
        initToolbar();

        Text t = mDb.getTextWithId(getIntent().getLongExtra("text_id", 0));
        if (DetailsViews.missing(this, t)) return;

        DetailsViews.title(this, t.title);
        DetailsViews.show(this, R.id.details_TV_text, t.text);
    }
}
