/*
 * Shows three support entries (virtual consultant, callback and question) and sets the normal
 * typeface on their titles. Each entry's click starts ODPMainScreen with its own action string.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;

import tj.beeline.odp.R;

public class SupportFragment extends BaseSupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View root = inflater.inflate(R.layout.support_fragment, container, false);
        
        
        // v and tv are reused for each entry in turn. Each click listener is attached to the
        // entry's container view, and the matching title is styled afterwards.
        View v = root.findViewById(R.id.support_virtual_consult);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three intents differ only in their action string, which ODPMainScreen
                // receives.
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_CONSULTANT");
                startActivity(intent);
            }
        });
        
        TextView tv = (TextView)root.findViewById(R.id.support_virtual_consult_title);
        tv.setTypeface(ODPApplication.normalTypeface);
        
        v = root.findViewById(R.id.support_callback);
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_CALLBACK");
                startActivity(intent);
            }
        });
        
        tv = (TextView)root.findViewById(R.id.support_virtual_callback_title);
        tv.setTypeface(ODPApplication.normalTypeface);
        
        v = root.findViewById(R.id.support_question);
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_FEEDBACK");
                startActivity(intent);
            }
        });
        
        tv = (TextView)root.findViewById(R.id.support_virtual_question_title);
        tv.setTypeface(ODPApplication.normalTypeface);
        return root;
    }

}
