/*
 * Builds a welcome screen with a bold title, normal body text and two buttons. The first button
 * finishes setup with authorization, and the second, whose label is underlined, finishes setup
 * without it. Each button acts only when the fragment is hosted by SetupActivity.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.SetupActivity;

import tj.beeline.odp.R;

public class WelcomeFragmentGE extends Fragment
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.welcome_fragment_ge, container, false );

		TextView tx_1 = (TextView) view.findViewById( android.R.id.text1 );
		tx_1.setTypeface( ODPApplication.boldTypeface );

		TextView tx_2 = (TextView) view.findViewById( android.R.id.text2 );
		tx_2.setTypeface( ODPApplication.normalTypeface );

		Button btn1 = (Button) view.findViewById( android.R.id.button1 );
		btn1.setTypeface( ODPApplication.boldTypeface );

		btn1.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// getActivity returns null once the fragment is detached, so instanceof is false
				// and the click does nothing then or under any other host.
				if( getActivity() instanceof SetupActivity )
				{
					( (SetupActivity) getActivity() ).onFinishSetupWithAuthorize();
				}
			}
		} );

		Button btn2 = (Button) view.findViewById( android.R.id.button2 );
		btn2.setTypeface( ODPApplication.boldTypeface );

		// The button's existing label is wrapped in a SpannableString so an underline can cover
		// all of it.
		SpannableString content = new SpannableString( btn2.getText() );
		// The span runs from 0 to the full length, so the whole label is underlined.
		content.setSpan( new UnderlineSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
		btn2.setText( content );

		btn2.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( getActivity() instanceof SetupActivity )
				{
					( (SetupActivity) getActivity() ).onFinishSetup();
				}
			}
		} );

		return view;
	}
}
