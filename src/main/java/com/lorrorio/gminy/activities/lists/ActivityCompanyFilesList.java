/*
 * Shows the documents attached to one company as a list of names, loaded once in onCreate from the
 * database as a Document array. A null or empty result shows a toast and ends the activity before
 * the list is set up. Each resume builds a new array adapter over the names. A tap maps the row
 * position back into the same array, reports the view to ConnectionService, and opens the document
 * through DocumentOpen using its type and URL.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CompanyDocumentsArrayAdapter;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityCompanyFilesList extends ActivityBase {
    public final static String EXTRA_COMPANY_ID = "company_id";
    private long mCompanyId;
    private CompanyDocumentsArrayAdapter mAdapter;
    private ListView mListView;
    /**
     * Loaded once in onCreate and never refreshed on resume; list positions index directly into
     * this array.
     */
    private Document[] mCompanyDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();
        TextView toolbarName = findViewById(R.id.toolbar_TV_title);
        toolbarName.setText(getString(R.string.files));

        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);

        // A company id of 0 (extra missing) is still passed to the query; the emptiness check
        // below handles whatever comes back.
        mCompanyDocs = mDb.getCompanyDocs(mCompanyId);
        if (mCompanyDocs == null || mCompanyDocs.length == 0) {
            Toast.makeText(this, R.string.data_missing, Toast.LENGTH_LONG).show();
            finish();
            // Calling finish() from onCreate sends the activity straight to onDestroy, so onResume
            // and populateListView do not run with mListView unset.
            return;
        }

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToFile(position);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        populateListView();
    }

    private void populateListView(){
        // Names are copied in array order so that list position i matches mCompanyDocs[i], which
        // goToFile relies on.
        String[] docNames = new String[mCompanyDocs.length];
        for (int i = 0; i < mCompanyDocs.length; i++)
            docNames[i] = mCompanyDocs[i].name;

        // A new adapter is made on every resume, always over the same array.
        mAdapter = new CompanyDocumentsArrayAdapter(this, R.layout.list_item_company_file, docNames);
        mListView.setAdapter(mAdapter);
    }

    private void goToFile(int pos) {
        // A position past the end of the array is ignored, so such a tap does nothing.
        if (pos < mCompanyDocs.length) {
            long docId = mCompanyDocs[pos].id;

            // report the document view to the service
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
            serviceIntent.setAction("com.lorrorio.gminy.view_module");
            serviceIntent.putExtra("param_id", docId);
            serviceIntent.putExtra("param_type", "DOC");
            ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);

            Document doc = mCompanyDocs[pos];
            DocumentOpen.open(this, doc.type, doc.url);
        }
    }
}
