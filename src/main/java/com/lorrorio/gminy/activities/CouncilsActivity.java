/*
 * Lets the user pick councils from a list and subscribes the device to a Firebase Cloud Messaging
 * topic for each one picked. The council list, the saved selection and the saved row positions are
 * loaded from DBAdapter when the screen opens. Tapping a row flips its check icon and adds or
 * removes that council and its position in two parallel in-memory lists. Save subscribes to every
 * selected council's topic, writes both lists back through DBAdapter and closes the screen.
 */
package com.lorrorio.gminy.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.CouncilListAdapter;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;

import java.util.ArrayList;

public class CouncilsActivity extends AppCompatActivity {

    private ListView listView;
    private CouncilListAdapter adapter;
    private ArrayList<Council> councils;
    /**
     * Holds the same selection as selectedCouncils, but as row indexes into councils; the click
     * handler updates both lists together and both are stored on save.
     */
    private ArrayList<Council> selectedCouncils;
    private ArrayList<Integer> selectedCouncilsPositions;
    private ImageButton btnClose;
    private Button btnSave;
    private DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_councils);
        // Stretches the window to the full width and height of the screen, overriding whatever
        // size its theme would otherwise give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btnClose = findViewById(R.id.councils_btn_close);
        listView = findViewById(R.id.list_view_councils);
        btnSave = findViewById(R.id.councils_btn_save);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without storing anything, so selection changes made since opening are not
                // saved; topic unsubscriptions already made when a row was deselected are not
                // undone.
                finish();
            }
        });

        //InitData
        councils = new ArrayList<Council>();
        selectedCouncils = new ArrayList<Council>();
        selectedCouncilsPositions = new ArrayList<Integer>();
        db = DBAdapter.getInstance(getApplicationContext());
        // These three reads replace the empty lists created just above, so the click and save
        // handlers work on the stored data.
        councils = db.getAllCouncils();
        selectedCouncils = db.getAllSelectedCouncils();
        selectedCouncilsPositions = db.getAllSelectedCouncilsPositions();
        Log.i("________ odczyt", ""+selectedCouncilsPositions.size());

        adapter = new CouncilListAdapter(this, councils);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's check icon is the toggle state: the handler reads its visibility
                // rather than looking the council up in selectedCouncils. For example, tapping an
                // unchecked row 3 shows the icon and adds council 3 and position 3; tapping it
                // again hides the icon and removes both.
                ImageView selectIcon = view.findViewById(R.id.council_select_icon);
                if(selectIcon.getVisibility()==View.VISIBLE){
                    selectIcon.setVisibility(View.INVISIBLE);
                    Council selectedCouncil = councils.get(position);
                    if(selectedCouncils.contains(selectedCouncil)){
                        selectedCouncils.remove(selectedCouncil);
                        // Unsubscribes as soon as the row is deselected, before Save is pressed.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(selectedCouncil.fcmAndroid);
                    }
                    if(selectedCouncilsPositions.contains(position)){
                        // remove by value, not by index
                        selectedCouncilsPositions.remove(Integer.valueOf(position));
                    }
                }
                else if (selectIcon.getVisibility()==View.INVISIBLE){
                    selectIcon.setVisibility(View.VISIBLE);
                    // The contains checks keep both lists free of duplicates when a council that
                    // was already stored is selected again.
                    if(!selectedCouncils.contains(councils.get(position))){
                        selectedCouncils.add(councils.get(position));
                    }
                    if(!selectedCouncilsPositions.contains(position)) {
                        selectedCouncilsPositions.add(position);
                    }
                }
                Log.i("___position:", ""+position);
                Log.i("___liczba wybranych:", ""+selectedCouncils.size());
            }
        });
        //confirm selection
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribes to every selected council, including ones subscribed in an earlier
                // session, not only those added now.
                for(Council c:selectedCouncils){
                    Log.i("___ FCM: ", c.fcmAndroid);
                    FirebaseMessaging.getInstance().subscribeToTopic(c.fcmAndroid);
                }
                db.storeSelectedCouncils(selectedCouncils);
                Log.i("____do zapisu counc", ""+selectedCouncils.size());
                Log.i("____do zapisu", ""+selectedCouncilsPositions.size());
                db.storeSelectedCouncilsPositions(selectedCouncilsPositions);
                finish();
            }
        });
    }

}
